package com.fenvaro.hdvideoplayer4;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import kotlin.Unit;
import kotlinx.coroutines.channels.BufferOverflow;
import kotlinx.coroutines.flow.Flow;
import kotlinx.coroutines.flow.MutableSharedFlow;
import kotlinx.coroutines.flow.SharedFlowKt;

/**
 * Shared by the home screen and its list fragments (activity-scoped): the drawer is locked while a
 * list's action mode is open, the home screen asks the lists to refresh, and a list hands up its
 * permission tip (for a host that shows it) and its permission requests (the home screen asks for them).
 */
public class ShareViewModel extends ViewModel {
    private final MutableLiveData<Boolean> drawerLock = new MutableLiveData<>();
    private final MutableLiveData<Boolean> active = new MutableLiveData<>();
    private final MutableLiveData<String> permissionTip = new MutableLiveData<>();
    private final MutableLiveData<String[]> permissionRequest = new MutableLiveData<>();
    private final MutableLiveData<String> query = new MutableLiveData<>();
    private final MutableSharedFlow<Unit> refreshEvent = SharedFlowKt.MutableSharedFlow(0, 1, BufferOverflow.DROP_OLDEST);

    public void setActionModeActive(boolean active) {
        drawerLock.setValue(active);
    }

    public LiveData<Boolean> getDrawerLock() {
        return drawerLock;
    }

    /** Whether a list fragment is showing. */
    public void setActive(boolean active) {
        this.active.setValue(active);
    }

    /** The tip text, or null when no tip should show. */
    public void setPermissionTip(String text, boolean shown) {
        permissionTip.setValue(shown ? text : null);
    }

    /** Asks the host activity to request these permissions. */
    public void requestPermissions(String[] permissions) {
        permissionRequest.setValue(permissions);
    }

    public LiveData<String[]> getPermissionRequest() {
        return permissionRequest;
    }

    /** Asks the lists to refresh. */
    public void refresh() {
        refreshEvent.tryEmit(Unit.INSTANCE);
    }

    public Flow<Unit> getRefreshEvent() {
        return refreshEvent;
    }

    /** The search screen's query, as typed. */
    public void setQuery(String text) {
        query.setValue(text);
    }

    public LiveData<String> getQuery() {
        return query;
    }
}
