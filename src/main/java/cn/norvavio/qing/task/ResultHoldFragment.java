/*
 * Retained headless fragment that outlives activity recreation and holds objects by string key;
 * takeResult removes as it returns, so each stored value is handed out once.
 */
package cn.norvavio.qing.task;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import java.util.HashMap;

public class ResultHoldFragment extends Fragment {
    private HashMap results = new HashMap();

    public ResultHoldFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setRetainInstance(true);
    }

    public void storeResult(String key, Object result) {
        this.results.put(key, result);
    }

    public Object takeResult(String key) {
        return this.results.remove(key);
    }
}
