/*
 * Exposes operation results as LiveData by posting each listener callback to the main looper and
 * setting the value there. MutableLiveData.setValue must run on the main thread. Each result
 * replaces the previous one, so an observer that is inactive at the time sees only the latest.
 */
package com.dorrotro.android.client.appsdk_plus;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.MutableLiveData;

import com.dorrotro.android.client.appsdk_plus.OperationResultListener.ListenerOperationType;

import java.util.HashMap;

public class OperationResultObserver implements IOperationResultListener {

    public final MutableLiveData<OperationResult> liveData = new MutableLiveData<>();

    private void postSuccess(ListenerOperationType operationType,
                 OperationData operationData, HashMap<String, String> requestMap){
        // A success result carries the operation data and no exception.
        liveData.setValue(new OperationResult(true, operationType,
                operationData, null, requestMap, null));
    }

    private void postFailure(ListenerOperationType operationType,
                 RuntimeException rtException, HashMap<String, String> requestMap){
        // A failure result carries the exception and no operation data.
        liveData.setValue(new OperationResult(false, operationType,
                null, rtException, requestMap, null));
    }

    public MutableLiveData<OperationResult> getLiveData(){
        return liveData;
    }

    @Override
    public void onComplete(ListenerOperationType operationType,
                           OperationData operationData, HashMap<String, String> requestMap){
        //Simple solution to move from worker thread to main thread
        new Handler(Looper.getMainLooper()).post(()->{
            postSuccess(operationType, operationData, requestMap);
        });
    }

    @Override
    public void onFailure(ListenerOperationType operationType,
                          RuntimeException rtException, HashMap<String, String> requestMap){
        //Simple solution to move from worker thread to main thread
        new Handler(Looper.getMainLooper()).post(()->{
            postFailure(operationType, rtException, requestMap);
        });
    }

}
