/*
 * Gson model of order analytics: time totals, counts of received, unanswered, accepted, completed,
 * rejected and cancelled orders, and four ratios. All values are read-only and come straight from
 * the server.
 */
package com.renvirel.provider.models.datamodels;

import com.google.gson.annotations.SerializedName;

/** The provider's order analytics for a day or a week. */
public class ProviderAnalyticDaily {
    /**
     * The time totals are doubles with no unit given in this class; callers must format them.
     */
    @SerializedName("total_online_time")
    private double totalOnlineTime;
    @SerializedName("total_active_job_time")
    private double totalActiveJobTime;
    /**
     * Each outcome count is an int that reads as 0 when its key is missing, and nothing here
     * checks that the counts add up to received.
     */
    @SerializedName("received")
    private int received;
    @SerializedName("not_answered")
    private int notAnswered;
    @SerializedName("accepted")
    private int accepted;
    @SerializedName("completed")
    private int completed;
    @SerializedName("rejected")
    private int rejected;
    @SerializedName("cancelled")
    private int cancelled;
    /**
     * The ratios are taken as sent, not computed from the counts here; with 10 received and 7
     * accepted the server might send 70 or 0.7, and this class does not check which.
     */
    @SerializedName("acception_ratio")
    private double acceptionRatio;
    @SerializedName("completed_ratio")
    private double completedRatio;
    @SerializedName("rejection_ratio")
    private double rejectionRatio;
    @SerializedName("cancellation_ratio")
    private double cancellationRatio;

    public double getTotalOnlineTime() {
        return totalOnlineTime;
    }

    public double getTotalActiveJobTime() {
        return totalActiveJobTime;
    }

    public int getReceived() {
        return received;
    }

    public int getNotAnswered() {
        return notAnswered;
    }

    public int getAccepted() {
        return accepted;
    }

    public int getCompleted() {
        return completed;
    }

    public int getRejected() {
        return rejected;
    }

    public int getCancelled() {
        return cancelled;
    }

    public double getAcceptionRatio() {
        return acceptionRatio;
    }

    public double getCompletedRatio() {
        return completedRatio;
    }

    public double getRejectionRatio() {
        return rejectionRatio;
    }

    public double getCancellationRatio() {
        return cancellationRatio;
    }
}
