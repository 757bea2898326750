/*
 * Stand-in for com.dinuscxj:recyclerrefreshlayout (no registry serves it): what
 * RecyclerRefreshLayout tells the refresh view given to setRefreshView.
 */
package com.dinuscxj.refresh;

public interface IRefreshStatus {

    void reset();

    void refreshing();
}
