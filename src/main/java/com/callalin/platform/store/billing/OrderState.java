package com.callalin.platform.store.billing;

/**
 * One step of an Order. process does the step's work and moves the order on with
 * Order.setOrderState.
 */
abstract class OrderState {
    abstract void process(Order order);
}
