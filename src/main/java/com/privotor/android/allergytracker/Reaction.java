/*
 * Plain holder for one reactions row plus the ids of its linked meals, which
 * DataCenter.addReaction turns into relations rows.
 */
package com.privotor.android.allergytracker;

import java.util.ArrayList;

public class Reaction {
	Integer id;
	String force;
	String details; 
	Long date;
	ArrayList mealIds; 
	
	public Reaction() {}
	
	public Reaction(int id, Long date, String force, String details,
			ArrayList mealIds) {
		super();
		this.id = id;
		this.date = date;
		this.force = force;
		this.details = details;
		this.mealIds = mealIds;
	}
	/**
	 * Builds a reaction that is not stored yet: id stays null, and mealIds collects each meal's
	 * id.
	 */
	public Reaction(ArrayList meals, Long date, String force, String details) {
		super();
		this.force = force;
		this.details = details;
		this.date = date;
		this.mealIds = new ArrayList();
		//get mealIDs
		for(Meal m : (ArrayList<Meal>)meals){
			this.mealIds.add(m.id);
		}
	}
	
}
