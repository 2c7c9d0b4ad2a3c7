// Stand-in for the unisound oral-evaluation SDK's SDKError: why an evaluation failed.
package com.unisound.edu.oraleval.sdk.sep15;

public class SDKError {
    public final String description;
    public final Exception exception;

    public SDKError(String description, Exception exception) {
        this.description = description;
        this.exception = exception;
    }

    @Override
    public String toString() {
        return "SDKError{" + description + (exception == null ? "" : ", " + exception) + "}";
    }
}
