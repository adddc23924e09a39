/*
 * Gson model of summed figures over a set of orders: service, tax and delivery totals, the admin
 * and provider shares, cash held, wallet income and payouts. Every value is a read-only double
 * taken from the server; no arithmetic happens here.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

public class OrderTotal {
    /**
     * Order level totals: service price, price after tax and delivery price.
     */
    @SerializedName("total_service_price")
    private double totalServicePrice;
    @SerializedName("total_after_tax_price")
    private double totalAfterTaxPrice;
    @SerializedName("total_delivery_price")
    private double totalDeliveryPrice;
    /**
     * The admin's share of delivery and the provider's profit, kept apart.
     */
    @SerializedName("total_admin_profit_on_delivery")
    private double totalAdminProfitOnDelivery;
    @SerializedName("total_provider_profit")
    private double totalProviderProfit;
    /**
     * Cash figures for the provider: amounts paid on orders, cash received and the running cash on
     * hand.
     */
    @SerializedName("provider_paid_order_payment")
    private double providerPaidOrderPayment;
    @SerializedName("provider_have_cash_payment")
    private double providerHaveCashPayment;
    @SerializedName("total_provider_have_cash_payment_on_hand")
    private double totalProviderHaveCashPaymentOnHand;
    /**
     * Wallet income split between cash orders and other orders, plus its overall total, each sent
     * by the server as its own figure.
     */
    @SerializedName("total_wallet_income_set_in_cash_order")
    private double totalWalletIncomeSetInCashOrder;
    @SerializedName("total_wallet_income_set_in_other_order")
    private double totalWalletIncomeSetInOtherOrder;
    /**
     * Overall earning, amount paid and amount due to the provider; each key that is missing reads
     * as 0.
     */
    @SerializedName("total_earning")
    private double totalEarning;
    @SerializedName("total_wallet_income_set")
    private double totalWalletIncomeSet;
    @SerializedName("total_paid")
    private double totalPaid;
    @SerializedName("pay_to_provider")
    private double payToProvider;

    public double getTotalServicePrice() {
        return totalServicePrice;
    }

    public double getTotalAfterTaxPrice() {
        return totalAfterTaxPrice;
    }

    public double getTotalDeliveryPrice() {
        return totalDeliveryPrice;
    }

    public double getTotalAdminProfitOnDelivery() {
        return totalAdminProfitOnDelivery;
    }

    public double getTotalProviderProfit() {
        return totalProviderProfit;
    }

    public double getProviderPaidOrderPayment() {
        return providerPaidOrderPayment;
    }

    public double getProviderHaveCashPayment() {
        return providerHaveCashPayment;
    }

    public double getTotalProviderHaveCashPaymentOnHand() {
        return totalProviderHaveCashPaymentOnHand;
    }

    public double getTotalWalletIncomeSetInCashOrder() {
        return totalWalletIncomeSetInCashOrder;
    }

    public double getTotalWalletIncomeSetInOtherOrder() {
        return totalWalletIncomeSetInOtherOrder;
    }

    public double getTotalEarning() {
        return totalEarning;
    }

    public double getTotalWalletIncomeSet() {
        return totalWalletIncomeSet;
    }

    public double getTotalPaid() {
        return totalPaid;
    }

    public double getPayToProvider() {
        return payToProvider;
    }
}
