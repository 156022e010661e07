package com.privotor.android.allergytracker;

public class Meal {
	Integer id;
	String name;
	String details;
	String restaurant; 
	String ingredients;
	Long date;

	public Meal() {}

	public Meal(Integer ID, Long date, String name,
			String restaurant, String details,String ingrendients) {
		super();
		this.id = ID;
		this.date = date;
		this.name = name;
		this.restaurant = restaurant;
		this.details = details;
		this.ingredients = ingrendients;
	}

}
