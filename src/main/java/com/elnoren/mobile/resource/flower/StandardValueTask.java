package com.elnoren.mobile.resource.flower;

import android.content.Context;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.flower.standard.PetalStandardDao;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.MyAsyncTask;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.util.StringUtils3;

/**
 * Loads the standard values of the petals (flower entry "standard":
 * {"result":1, "version":N, "flower":[item, ...]}) and saves each item in PetalStandardDao. The
 * callback gets the PetalsStandardValue with loadResult 1 when items were saved, 2 when the reply
 * brought none but standards are stored already, 0 when there are none to use.
 */
public class StandardValueTask extends MyAsyncTask<String, Void, PetalsStandardValue> {

    private final Context context;

    public StandardValueTask(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    protected PetalsStandardValue doInBackground(String... params) {
        PetalsStandardValue value = null;
        try {
            String json = NetworkUtils2.getContent(ApiUrls.getUserFlowerUrl("standard"));
            if (!StringUtils3.isEmpty(json)) {
                value = GsonHelper.getInstance().fromJson(json, PetalsStandardValue.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (value == null) {
            value = new PetalsStandardValue();
        }
        PetalStandardDao dao = PetalStandardDao.getInstance(context);
        if (value.getFlower() != null && !value.getFlower().isEmpty()) {
            for (PetalStandardValueItem item : value.getFlower()) {
                dao.save(item);
            }
            value.setLoadResult(1);
        } else if (dao.hasAnyItem()) {
            value.setLoadResult(2);
        } else {
            value.setLoadResult(0);
        }
        return value;
    }

    @Override
    protected void onPostExecute(PetalsStandardValue result) {
        if (callback != null) {
            callback.onPostExecute(result);
        }
    }
}
