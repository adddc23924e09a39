/*
 * Adds nothing to the base fields, so only success, error code and message are read.
 */
package com.renvirel.provider.models.responsemodels;

public class OrderStatusResponse extends BaseResponse {
}
