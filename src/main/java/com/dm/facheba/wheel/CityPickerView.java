/*
 * Pops up a two-wheel city picker whose data comes from an OKHttpCommon request set up in the
 * constructor. When the load completes, setCities parses the response into two parallel lists. It
 * shows the letters on the left wheel and the first letter's cities on the right. Picking a letter
 * swaps the right wheel's adapter to that letter's group. The submit view reads both wheels'
 * positions, reports the city to the listener if one is set, and always dismisses.
 */
package com.dm.facheba.wheel;

import android.content.Context;
import android.view.View;

import com.dm.facheba.R;
import com.dm.facheba.method.Common;
import com.dm.facheba.method.OKHttpCommon;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Pop-up city picker. Loads the server's city list (code 1067: initial letter -> cities with
 * diqu, areaid, pid), shows the letters on the left wheel and that letter's cities on the right;
 * "确定" hands the chosen city to the OnCitySelectListener.
 */
public class CityPickerView extends BasePickerView {

    public interface OnCitySelectListener {
        /**
         * @param str         the city's name
         * @param area_id     the city's own id (areaid)
         * @param province_id the id of its province (pid)
         */
        void onCitySelect(String str, String area_id, String province_id);
    }

    private static class City implements IPickerViewData {
        final String name;
        final String id;
        final String pid;

        City(String name, String id, String pid) {
            this.name = name;
            this.id = id;
            this.pid = pid;
        }

        @Override
        public String getPickerViewText() {
            return name;
        }
    }

    /**
     * Parallel lists: cities.get(i) holds the group listed under letters.get(i).
     */
    private final List<String> letters = new ArrayList<>();
    private final List<List<City>> cities = new ArrayList<>();
    private final WheelView wvLetter;
    private final WheelView wvCity;
    private OnCitySelectListener citySelectListener;

    public CityPickerView(Context context) {
        super(context, R.layout.pickerview_city);
        wvLetter = (WheelView) contentContainer.findViewById(R.id.pickerview_options1);
        wvCity = (WheelView) contentContainer.findViewById(R.id.pickerview_options2);
        wvLetter.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                // setAdapter clamps the old city position to the new group; resetting to 0 starts
                // each letter at its first city.
                wvCity.setAdapter(new ArrayWheelAdapter<>(cities.get(index)));
                wvCity.setCurrentItem(0);
            }
        });
        contentContainer.findViewById(R.id.pickerview_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both lists are empty until a load has succeeded, and a letter may have no
                // cities, so a submit then reports nothing but still closes the picker.
                if (citySelectListener != null && !cities.isEmpty()) {
                    List<City> group = cities.get(wvLetter.getCurrentItem());
                    if (!group.isEmpty()) {
                        City city = group.get(wvCity.getCurrentItem());
                        citySelectListener.onCitySelect(city.name, city.id, city.pid);
                    }
                }
                dismiss();
            }
        });
        OKHttpCommon common = new OKHttpCommon(context, "http://www.api-host.example/index.php/Api/Index/Index", "1067", "");
        common.setLoadDataComplete(new OKHttpCommon.isLoadDataListener() {
            @Override
            public void loadComplete(Common common) {
                setCities(common.getResData());
            }
        });
    }

    /**
     * Rebuilds both lists from a JSON object that maps each letter key to an array of objects with
     * diqu, areaid and pid strings; letters appear in the order keys() returns them.
     */
    private void setCities(String resData) {
        letters.clear();
        cities.clear();
        try {
            JSONObject json = new JSONObject(resData);
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = json.getJSONArray(key);
                List<City> group = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject city = array.getJSONObject(i);
                    group.add(new City(city.getString("diqu"), city.getString("areaid"), city.getString("pid")));
                }
                // A letter and its group are added together only after the whole array has parsed,
                // so a JSONException leaves the lists aligned: groups finished before the error
                // stay and the failing one is dropped.
                letters.add(key);
                cities.add(group);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        wvLetter.setAdapter(new ArrayWheelAdapter<>(letters));
        wvLetter.setCurrentItem(0);
        // With no groups, the city wheel gets an empty list, since cities.get(0) would throw.
        wvCity.setAdapter(new ArrayWheelAdapter<>(cities.isEmpty() ? new ArrayList<City>() : cities.get(0)));
        wvCity.setCurrentItem(0);
    }

    public void setOnCitySelectListener(OnCitySelectListener citySelectListener) {
        this.citySelectListener = citySelectListener;
    }
}
