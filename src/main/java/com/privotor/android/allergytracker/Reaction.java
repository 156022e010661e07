package com.privotor.android.allergytracker;

import java.util.ArrayList;

public class Reaction {
	Integer id;
	String force;
	String details; 
	Long date;
	ArrayList mealIds; 
	
	public Reaction() {}
	
	public Reaction(int ID, Long date, String force, String details,
			ArrayList list) {
		super();
		this.id = ID;
		this.date = date;
		this.force = force;
		this.details = details;
		this.mealIds = list;
	}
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
