// Stand-in: the Ixtelin core's receiver of a script's result.
package com.ixtelin.androidsdk.core.ce;

public interface ExecutionListener {
    void onAfterExecute(Object result, boolean isError);
}
