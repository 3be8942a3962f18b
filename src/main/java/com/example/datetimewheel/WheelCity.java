/*
 * Drives three NumberPickers as a linked province, city and district selector. initCitiesPicker
 * must run first, because it parses the asset JSON into the Province tree and fills the province
 * wheel. Changing the province refills the city wheel, which in turn refills the district wheel,
 * and each refilled wheel is reset to index 0. Changing the city refills only the districts.
 * getShowCities reads the three current indices back out of the same tree.
 */
package com.example.datetimewheel;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import com.google.gson.Gson;
import com.weltelor.chenaxiu.R;

import java.util.List;

/**
 * 省 / 市 / 区三级联动的选择轮，数据来自 assets/city_area.json
 * （{citylist:[{p:省, c:[{n:市, a:[{s:区}]}]}]}）。
 */
public class WheelCity {

	private static final String CITY_FILE = "city_area.json";
	/** getShowCities() 的前缀，调用者用 substring(2) 去掉 */
	private static final String COUNTRY = "中国";

	private Context context;
	private NumberPicker wheelProvince;
	private NumberPicker wheelCity;
	private NumberPicker wheelDistrict;
	private List<Province> provinces;

	public WheelCity(View view, Context context) {
		this.context = context;
		wheelProvince = (NumberPicker) view.findViewById(R.id.wheelcity_province);
		wheelCity = (NumberPicker) view.findViewById(R.id.wheelcity_city);
		wheelDistrict = (NumberPicker) view.findViewById(R.id.wheelcity_district);
	}

	public void initCitiesPicker() {
		String json = AssetFileHelper.readAssetFileToString(context, CITY_FILE);
		// Gson maps the short JSON keys p, c, n, a and s straight onto the same-named fields of
		// the nested holder classes.
		provinces = new Gson().fromJson(json, CityList.class).citylist;

		String[] names = new String[provinces.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = provinces.get(i).p;
		}
		setValues(wheelProvince, names);
		wheelProvince.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateCities();
			}
		});
		wheelCity.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

			@Override
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				updateDistricts();
			}
		});
		updateCities();
	}

	/**
	 * @return "中国省.市.区"
	 */
	public String getShowCities() {
		Province province = provinces.get(wheelProvince.getValue());
		City city = province.c.get(wheelCity.getValue());
		// For indices 0, 0 and 0 the result is the prefix followed by the first province, city and
		// district names, joined by dots.
		return COUNTRY + province.p + "." + city.n + "." + city.a.get(wheelDistrict.getValue()).s;
	}

	private void updateCities() {
		List<City> cities = provinces.get(wheelProvince.getValue()).c;
		String[] names = new String[cities.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = cities.get(i).n;
		}
		setValues(wheelCity, names);
		// Districts are rebuilt here because the city wheel was just reset to 0, so the old
		// district list may belong to another city.
		updateDistricts();
	}

	private void updateDistricts() {
		List<District> districts = provinces.get(wheelProvince.getValue()).c.get(wheelCity.getValue()).a;
		String[] names = new String[districts.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = districts.get(i).s;
		}
		setValues(wheelDistrict, names);
	}

	private static void setValues(NumberPicker picker, String[] values) {
		// 先清空旧的显示值，否则新数组比旧的短时 setMaxValue 会越界
		picker.setDisplayedValues(null);
		picker.setMinValue(0);
		picker.setMaxValue(values.length - 1);
		picker.setDisplayedValues(values);
		// Selection always restarts at the first entry, and updateCities and updateDistricts rely
		// on this when they read getValue right afterwards.
		picker.setValue(0);
		picker.setWrapSelectorWheel(false);
	}

	private static class CityList {
		List<Province> citylist;
	}

	private static class Province {
		String p;
		List<City> c;
	}

	private static class City {
		String n;
		List<District> a;
	}

	private static class District {
		String s;
	}
}
