/*
 * Holds app configuration in thread-safe maps split by value kind: strings, integers, arbitrary
 * objects, lists, and lists of alternatives from which one is picked at random. It also holds the
 * current Product. Getters return null or a caller-supplied default when a key is absent.
 */
package com.belrino.tiger.api;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class AppConfig {

	private Product product;
	private ConcurrentHashMap<String, String> strings;
	private ConcurrentHashMap<String, Integer> integers;
	private ConcurrentHashMap<String, Object> objects;
	private ConcurrentHashMap<String, ArrayList> lists;
	private ConcurrentHashMap<String, ArrayList<String>> randomChoices;

	public AppConfig() {
		this.strings = new ConcurrentHashMap<String, String>();
		this.integers = new ConcurrentHashMap<String, Integer>();
		this.objects = new ConcurrentHashMap<String, Object>();
		this.lists = new ConcurrentHashMap<String, ArrayList>();
		this.randomChoices = new ConcurrentHashMap<String, ArrayList<String>>();
	}

	public int getInt(String key, int defValue) {
		Integer value = integers.get(key);
		// A missing key yields defValue instead of throwing on unboxing.
		return value != null ? value.intValue() : defValue;
	}

	public Product getProduct() {
		return this.product;
	}

	public String getString(String key) {
		return strings.get(key);
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public void putString(String key, String value) {
		// ConcurrentHashMap rejects null values, so a null is dropped instead of throwing, and any
		// previous value for the key stays.
		if (value != null) {
			strings.put(key, value);
		}
	}

	public String getRandomString(String key) {
		ArrayList<String> choices = randomChoices.get(key);
		if (choices == null) {
			return null;
		}
		// A single choice is returned without creating a Random. With three choices, nextInt(3)
		// picks index 0, 1 or 2 evenly. An empty list reaches nextInt(0), which throws
		// IllegalArgumentException.
		if (1 == choices.size()) {
			return choices.get(0);
		}
		return choices.get(new Random().nextInt(choices.size()));
	}

	public String getStringOrDefault(String key, String defValue) {
		String value = strings.get(key);
		// Unlike getString, an empty stored string also falls back, so a stored "" returns
		// defValue.
		return !TextUtils.isEmpty(value) ? value : defValue;
	}

	public ArrayList getList(String key) {
		return lists.get(key);
	}

}
