package com.amazon.device.iap.model;

/**
 * Stand-in for the Amazon Appstore SDK's model class of the same name (the SDK is not served by a
 * registry).
 */
public enum ProductType {
    ENTITLED, CONSUMABLE, SUBSCRIPTION
}
