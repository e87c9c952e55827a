/*
 * Runs in the background to fetch the petal standards and stores each entry of the "flower" array
 * as a PetalStandardValueItem. It then hands a MoocFlowerConfig to the callback on the main
 * thread. The stored table is cleared only when the reply's result is 1 or 2 and the reply has a
 * "flower" array, so any other reply leaves the old standards in place.
 */
package com.elnoren.mobile.fanya.flower;

import android.content.Context;

import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.mobile.fanya.flower.model.MoocFlowerConfig;
import com.elnoren.mobile.resource.flower.PetalStandardValueItem;
import com.elnoren.mobile.resource.flower.standard.PetalStandardDao;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the petal standards of the course platform ({"result": 1, "flower": [{flowerType,
 * svalue, evalue, percentage, petals, stage}]}) into PetalStandardDao, replacing the stored ones.
 * The result's loadResult is the reply's result, 0 when there is no usable reply.
 */
public class FlowerConfigTask extends MyAsyncTask<Void, Void, MoocFlowerConfig> {

    private final Context context;

    public FlowerConfigTask(Context context) {
        // The application context is kept so the running task holds no screen's context.
        this.context = context.getApplicationContext();
    }

    @Override
    protected MoocFlowerConfig doInBackground(Void... params) {
        MoocFlowerConfig config = new MoocFlowerConfig();
        try {
            String response = NetworkUtils2.getString(ApiUrls.getPetalStandardUrl());
            if (StringUtils3.isEmpty(response)) {
                return config;
            }
            JSONObject json = new JSONObject(response);
            int result = json.optInt("result");
            JSONArray flowers = json.optJSONArray("flower");
            // Only result 1 or 2 with a flower array replaces the stored standards; an empty array
            // still clears them.
            if ((result == 1 || result == 2) && flowers != null) {
                PetalStandardDao dao = PetalStandardDao.getInstance(context);
                dao.deleteAll();
                for (int i = 0; i < flowers.length(); i++) {
                    JSONObject f = flowers.getJSONObject(i);
                    PetalStandardValueItem item = new PetalStandardValueItem();
                    item.setFlowerType(f.optInt("flowerType"));
                    item.setSvalue(f.optInt("svalue"));
                    item.setEvalue(f.optInt("evalue"));
                    item.setPercentage(f.optInt("percentage"));
                    item.setPetals(f.optInt("petals"));
                    item.setStage(f.optInt("stage"));
                    dao.insert(item);
                }
            }
            // The result code is recorded even when it is not 1 or 2, so the caller sees the
            // reply's code. It stays 0 when the reply is empty or an exception is thrown before
            // this line.
            config.setLoadResult(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return config;
    }

    @Override
    protected void onPostExecute(MoocFlowerConfig result) {
        super.onPostExecute(result);
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
