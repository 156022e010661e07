/*
 * Plain holder for one meals row. DataCenter fills and reads its package-private fields directly.
 */
package com.privotor.android.allergytracker;

public class Meal {
	Integer id;
	String name;
	String details;
	String restaurant; 
	String ingredients;
	Long date;

	public Meal() {}

	public Meal(Integer id, Long date, String name,
			String restaurant, String details,String ingredients) {
		super();
		this.id = id;
		this.date = date;
		this.name = name;
		this.restaurant = restaurant;
		this.details = details;
		this.ingredients = ingredients;
	}

	/**
	 * Meals are the same record when their ids match.
	 */
	@Override
	public boolean equals(Object other) {
		// Equality depends on id alone, so two meals with null ids are equal only when they are
		// the same object. hashCode likewise hashes only id.
		return this == other || (other instanceof Meal && id != null && id.equals(((Meal) other).id));
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

}
