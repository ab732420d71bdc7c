/*
 * Drives one Transaction through a chain of OrderState objects. process picks the first state from
 * the transaction's state. setOrderState passes each state through BreakPoint and runs it, and
 * every state advances the chain by calling setOrderState again, either directly or from a request
 * callback. The caller's callback fires once, when a completed state is reached.
 */
package com.callalin.platform.store.billing;

import android.app.Activity;

import com.callalin.platform.store.internal.LogSender;

class Order {
	private static final String TAG = Order.class.getName();

    Transaction transaction;
    OrderState orderState;
    /**
     * Shared by all orders and bumped on each construction, so the first Order logs as
     * Billing#1111 and the next as Billing#1112.
     */
    private static Integer g_serialNumberCounter = 1111;
    private Integer loggerSerialNumber;

    private Activity activity;
    
    ProcessCallback processCallback;

    interface ProcessCallback {
        void onCompleted(Transaction transaction);
    }

    Order(Transaction transaction) {
        this.transaction = transaction;
        this.loggerSerialNumber = generateSerialNumber();
    }

    void process(ProcessCallback processCallback){
        Logger.d(TAG, "==================================");
        this.processCallback = processCallback;
        switch (transaction.getState()) {
            case Initialized:
                setOrderState(new OrderVendorCheckState());
                break;
            case PromotionInitialized:
                setOrderState(new OrderPromotionVendorCheckState());
                break;
            case VendorPurchased:
                setOrderState(new OrderPurchaseState());
                break;
            case Consumed:
                setOrderState(new OrderRefreshTokenState());
                break;
            // Any other transaction state records an invalid-state error and ends through the fail
            // state.
            default:
                Logger.e(TAG, "In process, transaction state not matched. state:" + transaction.getState());
                transaction.setError(Error.createError(Constants.ErrorCode.BillingInvalidTransactionStateError));
                setOrderState(new OrderFailState());
                break;
        }
    }

    void setOrderState(OrderState orderState) {
        this.orderState = orderState;

        BreakPoint.checkContinue(orderState.getClass().getSimpleName(), isCompletedOrderState(this.orderState), new BreakPoint.ActionCallback() {
            @Override
            public void onContinued(Error error) {

                // A non-null error from BreakPoint skips the requested state. The field is set
                // directly to the complete state, without a second BreakPoint check, and that is
                // the state that runs.
                if (error != null) {
                    transaction.setError(error);
                    Order.this.orderState = new OrderCompleteState();
                }

                processOrderState();

                // The field is re-read after processing because a state may move the order on
                // synchronously; the fail state, for one, sets the complete state in a nested call
                // that fires the callback.
                if (isCompletedOrderState(Order.this.orderState)) {
	                if(processCallback != null) {
		                processCallback.onCompleted(transaction);
		                // Cleared so that the outer call, which then also sees a completed state,
		                // does not report the transaction a second time.
		                processCallback = null;
	                }
                }
            }
        });
    }

    void processOrderState() {
        Processor.willProcess(transaction);
        if (orderState != null) {
            Logger.d(TAG, "--------------------------------");
            Logger.d(TAG, "[" + "Billing#" + getLoggerSerialNumber() + "] " + orderState.getClass().getSimpleName() + " will process.");
            Logger.d(TAG, "[" + transaction + "]");
            
            
            LogSender.sendBillingLog( transaction );
            
            orderState.process(this);
        }
    }

    /**
     * Only the complete-payment and complete states return true. All others, including cancel,
     * fail and null, return false, so cancel and fail must pass on to the complete state before
     * the callback fires.
     */
    boolean isCompletedOrderState(OrderState orderState) {
    	boolean ret = false;
    	
        if (orderState != null
            && !(orderState instanceof OrderPromotionVendorCheckState)
            && !(orderState instanceof OrderVendorCheckState)

            && !(orderState instanceof OrderPromotionIssueState)
            && !(orderState instanceof OrderIssueState)

            && !(orderState instanceof OrderVendorPurchaseState)
            && !(orderState instanceof OrderPurchaseState)

            && !(orderState instanceof OrderVendorPreConsumeState)
            && !(orderState instanceof OrderRefreshTokenState)
            && !(orderState instanceof OrderConsumeState)
            && !(orderState instanceof OrderVendorPostConsumeState)

        ) {
        	if(orderState instanceof OrderCompletePaymentState) ret = true;
        	else if(orderState instanceof OrderCancelState) ret = false;
        	else if(orderState instanceof OrderFailState) ret = false;
        	else if(orderState instanceof OrderCompleteState) ret = true;
        }
        return ret;
    }

    Transaction getTransaction() {
        return transaction;
    }

    Integer getLoggerSerialNumber() {
        return loggerSerialNumber;
    }

    private Integer generateSerialNumber() {
        return g_serialNumberCounter++;
    }

    Activity getActivity() {
        return activity;
    }

    void setActivity(Activity activity) {
        this.activity = activity;
    }
}
