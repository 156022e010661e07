/*
 * Holds the app's single SQLite connection and turns rows of the meals, reactions and relations
 * tables into Meal and Reaction objects. One shared instance comes from getInstance, and
 * setActivity must run before any query so that the database is open and the context is kept. Each
 * data method catches IllegalStateException, which a closed connection raises, reopens the
 * database with the stored context and calls itself again with the same arguments. Reactions link
 * to meals through relations rows: addReaction writes them, and deleteMealAndReaction and
 * searchMealsAndReactions read them.
 */
package com.privotor.android.allergytracker;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This is the class that handles all the request to database, when a meal
 * information displayed in this activity, it first gets it's information
 * directly from database using this class
 * 
 * 
 */
public class DataCenter {

	private SQLiteDatabase database;
	private DatabaseHelper helper;
	/**
	 * Kept from setActivity so that the retry paths can reopen the database after it was closed.
	 */
	private Context context;

	private static DataCenter instance = null;


	/**
	 * Lazily creates the shared instance, which has no open database until setActivity is called.
	 */
	public static DataCenter getInstance() {
		if (instance == null) {
			instance = new DataCenter();
		}

		return instance;
	}

	/**
	 * Joins the non-empty entries, each followed by a semicolon: [egg, "", milk] gives
	 * "egg;milk;". A null or empty list gives "". trim strips only whitespace, so the final
	 * semicolon stays.
	 */
	public static String serializeList(ArrayList list){
		if(list == null || list.isEmpty())
			return "";
		StringBuilder sb = new StringBuilder();

		Iterator<String> iterator = list.iterator();
		while(iterator.hasNext()) {
			String next = iterator.next();
			if (!next.isEmpty()) {
				sb.append(next).append(";");
			}
		}
		return sb.toString().trim();
	}
	/**
	 * String.split drops trailing empty pieces, so "egg;milk;" gives [egg, milk], while an inner
	 * gap such as "egg;;milk" keeps an empty entry. Null or empty input gives an empty list.
	 * serializeList skips empty entries, so lists without any round-trip through both methods.
	 */
	public static ArrayList deserializeList(String str){
		Log.d("DataCenter","deserializeList: "+str);
		ArrayList targetList = new ArrayList();
		if(str != null && !str.isEmpty()){
			String[] list = str.split(";");

			targetList = new ArrayList(Arrays.asList(list));

			if(((String) targetList.get(targetList.size()-1)).isEmpty())
				targetList.remove(targetList.size()-1);


		}

		return targetList;
	}

	/**
	 * Opening for writing makes the helper create the tables on the first open of the
	 * "allergytracker" file, at schema version 1.
	 */
	private void initDatabase(Context context){

		helper = new DatabaseHelper(this,context,"allergytracker", null,1);
		database = helper.getWritableDatabase();

	}

	/**
	 * Closing the helper closes the connection. Later data calls then raise IllegalStateException
	 * and reopen through their catch blocks.
	 */
	private void closeDatabase(){
		if(helper != null){
			helper.close();
		}
	}

	/**
	 * period counts milliseconds back from now, so 86400000 selects the last 24 hours and logs
	 * "24h". When nothing is that recent and limit is positive, all meals are read instead. A
	 * negative limit means no cap. The loop adds a row before it tests the cap, so limit 3 over 10
	 * rows gives 3 meals, and limit 0 still gives one meal if any row exists. There is no ORDER
	 * BY, so the rows kept follow SQLite's row order.
	 */
	public ArrayList getLastMeals(long period, int limit){

		try {

			Log.d("DataCenter","getLastMealData: "+period/1000/3600+"h");
			ArrayList meals = new ArrayList();
			Cursor cursor;
			String strSql = "date > ?";
			String[] params = { String.valueOf(System.currentTimeMillis()-period) };
			cursor = database.query("meals",null,strSql,params,null,null,null);


			//if there is no data within time frame, show all
			if(cursor.getCount() < 1 && limit > 0){
				Log.d("DataCenter","getLastMealData:cursor empty");
				cursor.close();
				cursor = database.query("meals",null,null,null,null,null,null);
			}

			if (limit < 0)
				limit = Integer.MAX_VALUE;

			if(cursor.moveToFirst()){
				do{
					meals.add(new Meal(
							cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getLong(cursor.getColumnIndex("date")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("restaurant")),
							cursor.getString(cursor.getColumnIndex("details")),
							cursor.getString(cursor.getColumnIndex("ingredients"))

							));


				}while(cursor.moveToNext() && meals.size() < limit);
			}
			if(cursor != null){
				cursor.close();
			}
			return meals;

		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return getLastMeals(period, limit);
		}

	}
	/**
	 * Removes only the meals row. Relations rows pointing at it are not touched.
	 */
	public void deleteMeal(int mealId){
		try{
			Log.d("DataCenter","deleteMealByID");
			String strSql = "DELETE FROM  meals WHERE _id="+mealId+";";
			database.execSQL(strSql);
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			deleteMeal(mealId);
		}
	}
	/**
	 * Relations for the meal are counted before the reaction's own relations are deleted, so the
	 * count includes the link being removed. Meal 5 linked to reactions 1 and 2 counts 2 when
	 * reaction 1 is deleted, so it is kept. If it is linked only to reaction 1, it counts 1 and
	 * the meal is deleted. A meal with no relations is kept.
	 */
	public void deleteMealAndReaction(int reactionId, int mealId){
		try {

			Log.d("DataCenter","deleteMealByID");
			ArrayList foundMeals = new ArrayList();
			String strSql = "DELETE FROM  reactions WHERE _id = "+reactionId+";";
			database.execSQL(strSql);

			Cursor cursor;

			strSql = "SELECT * FROM  relations WHERE meal_id = "+mealId+";";
			cursor = database.rawQuery(strSql,null);

			if (cursor != null && cursor.moveToFirst()){
				do{//one entry per relation that references the meal
					foundMeals.add(cursor.getInt(cursor.getColumnIndex("meal_id")));

				}while(cursor.moveToNext());
			}
			cursor.close();

			strSql = "DELETE FROM  relations WHERE reaction_id = "+reactionId+";";
			database.execSQL(strSql);

			// the meal is only removed when no other reaction referenced it
			if(foundMeals.size() == 1){
				strSql = "DELETE FROM  meals WHERE _id = "+foundMeals.get(0)+";";
				database.execSQL(strSql);
			}

		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			deleteMealAndReaction(reactionId, mealId);
		}

	}

	/**
	 * Must run before the first query. It stores the activity as the context for later reopening
	 * and opens the database.
	 */
	public void setActivity(Activity activity){
		this.context = activity;
		this.initDatabase(activity);
	}

	/**
	 * Stores a meal unless an identical one already exists.
	 * 
	 * @param meal
	 *            Meal data to be added
	 * @return true if inserting the new meal failed, else false
	 */
	public boolean addMeal(Meal meal){
		try {

			Cursor cursor;

			// Initiate query data
			String selectStatement;
			String[] params;

			// Duplicates match on name, restaurant, details and ingredients, but not on date. So
			// the same meal on another day is not stored again, and the call returns false as it
			// does on success.
			selectStatement = "name=? AND restaurant=? AND details=? AND ingredients=?";
			params = new String[] { meal.name, meal.restaurant,meal.details, meal.ingredients};


			cursor = database.query("meals", null, selectStatement,
					params, null, null, null);

			if (cursor.getCount() > 0) {

				Log.d("DataCenter","addMealRecord: item exist");
				cursor.close();
				return false;
			} else {
				Log.d("DataCenter","addMealRecord: item not exist");
				ContentValues values = new ContentValues();
				values.put("restaurant", meal.restaurant);
				values.put("name", meal.name);
				values.put("details", meal.details);
				values.put("ingredients", meal.ingredients);

				values.put("date", meal.date);
				long id = database.insert("meals", null, values);

				// Only a failed insert returns true. An existing duplicate and a successful insert
				// both return false.
				boolean insertFailed = false;
				if(id == -1)
					insertFailed = true;


				cursor.close();
				// Counts every stored meal. Above 20 rows, and only while MainActivity.adsEnabled
				// is set, the trial-ended dialog is shown after the insert has already happened.
				cursor = database.query("meals", null,null,null, null, null, null);
				if(cursor.getCount() > 20 && MainActivity.adsEnabled){
					MainActivity.showTrialEndedDialog();
					Log.d("DataCenter","addMealRecord: item exist");
				}
				cursor.close();


				return insertFailed;
			}
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return addMeal(meal);
		}
	}

	/**
	 * create a new reaction record in database and link it to its meals
	 * 
	 * @param reaction
	 *            Reaction data to be added
	 * @return false if the reaction could not be inserted, else true
	 */
	public boolean addReaction(Reaction reaction) {
		try {
			ContentValues values = new ContentValues();
			// Insert other column values
			values.put("date", reaction.date);
			values.put("force", reaction.force);
			values.put("details", reaction.details);

			// The reaction row is written first because its generated id becomes the reaction_id
			// of each relation row.
			long reactionID = database.insert("reactions", null, values);

			if (reactionID == -1) {
				return false;
			}

			// An empty meal list stores the reaction alone and reports success. mealIds must not
			// be null.
			if (reaction.mealIds.isEmpty())
				return true;
			// insert all relations in one transaction

			database.beginTransaction();

			// Entries are cast to Integer, as filled from Meal.id by the Reaction constructor that
			// takes meals. A failed relation insert is only logged, so true is returned even when
			// some links are missing.
			for (Integer mealID : (ArrayList<Integer>) reaction.mealIds) {
				ContentValues relationValue = new ContentValues();
				relationValue.put("reaction_id", reactionID);
				relationValue.put("meal_id", mealID);
				long relationID = database.insert("relations", null,
						relationValue);

				if (relationID < 0) {
					Log.d("DataCenter", "insert DB_TABLE_RELATIONS error");
				}
			}

			database.setTransactionSuccessful();

			database.endTransaction();
			return true;
		} catch (IllegalStateException isx) {
			this.initDatabase(context);

			return addReaction(reaction);
		}
	}

	/**
	 * _id is the primary key, so at most one row matches. null is returned for an unknown id.
	 */
	public Meal getMeal(int mealID){
		try {				

			String selectedMealsIDsString;
			Meal meal = null;
			Cursor cursor;

			selectedMealsIDsString = "_id IN (" + mealID+ ")";
			cursor = database.query("meals", null,
					selectedMealsIDsString, null, null, null, null);
			Log.d("DataCenter", "getMealByMealID: "+cursor.getCount());
			if(cursor.moveToFirst()){
				do{
					meal = new Meal(
							cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getLong(cursor.getColumnIndex("date")),
							cursor.getString(cursor.getColumnIndex("name")),
							cursor.getString(cursor.getColumnIndex("restaurant")),
							cursor.getString(cursor.getColumnIndex("details")),
							cursor.getString(cursor.getColumnIndex("ingredients")));

				}while(cursor.moveToNext());
			}

			cursor.close();

			return meal;
		} catch (IllegalStateException isx) {
			this.initDatabase(context);

			return getMeal(mealID);
		}
	}

	/**
	 * The LEFT JOINs keep meals without reactions, and a meal linked to several reactions appears
	 * once per link, newest first by reaction date, or by meal date when there is no reaction.
	 * Columns are read by their position in the select list. Ingredients are not selected, so
	 * meals carry null there. An unlinked meal gets a reaction with id -1 and the meal's date.
	 */
	public ArrayList searchMealsAndReactions(String searchQuery){

		try {
			Log.d("DataCenter", "getSearchedMealsAndReactions");

			ArrayList mealsAndReactions = new ArrayList();
			String strSql;
			Cursor cursor;

			strSql = "Select "+
					"meals._id, "+
					"meals.date, "+
					"meals.name, "+
					"meals.restaurant, "+
					"meals.details, "+
					"reactions._id, "+
					"reactions.date, "+
					"reactions.force, "+
					"reactions.details, "+
					"CASE WHEN reactions.date IS NULL THEN meals.date" +
					" ELSE reactions.date" +
					" END as orderTime" +
					" from meals" + 
					" LEFT JOIN relations on meals._id = relations.meal_id" +
					" LEFT JOIN reactions on relations.reaction_id = reactions._id"+
					" WHERE name LIKE ? OR restaurant LIKE ?" +
					" ORDER BY orderTime DESC;";

			// Matches the query as a substring of name or restaurant. A % or _ typed by the user
			// acts as a LIKE wildcard.
			String likeParam = "%"+searchQuery+"%";
			cursor = database.rawQuery(strSql,new String[] { likeParam, likeParam });

			Log.d("DataCenter", "getSelectedMealIDs: "+cursor.getCount());

			if(cursor != null && cursor.moveToFirst()){


				do{

					Meal meal = new Meal(
							cursor.getInt(0),
							cursor.getLong(1),
							cursor.getString(2),
							cursor.getString(3),
							cursor.getString(4),
							null
							);
					Reaction reaction = new Reaction(
							cursor.isNull(5) ? -1 : cursor.getInt(5), 
									cursor.isNull(6) ? cursor.getLong(1) : cursor.getLong(6),
											cursor.getString(7), 
											cursor.getString(8), 
											null);
					mealsAndReactions.add(new Pair<Meal,Reaction>(meal, reaction));
				}while(cursor.moveToNext());
			}

			cursor.close();
			return mealsAndReactions;
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return searchMealsAndReactions(searchQuery);
		}
	}




	public void close(){

		this.closeDatabase();


	}
	/**
	 * Uses the newest reaction date. With no reactions the date stays at now and the result is 0.
	 * Integer division counts whole days, so a reaction 36 hours ago gives 1.
	 */
	public int getDaysSinceLastReaction(){
		try {

			long lastAllergicDate = System.currentTimeMillis();
			String strSql;
			Log.d("DataCenter","getDaysSinceLastAllergyRecord");
			Cursor cursor;
			strSql = "Select * from reactions WHERE _id IN (SELECT _id FROM reactions ORDER BY date DESC LIMIT 1);";
			cursor = database.rawQuery(strSql,null);

			Log.d("DataCenter", "getSelectedMealIDs: "+cursor.getCount());
			if(cursor != null && cursor.moveToFirst()){
				lastAllergicDate = cursor.getLong(cursor.getColumnIndex("date"));
			}
			cursor.close();
			Log.d("DataCenter", "lastDate: "+lastAllergicDate);



			return (int) ((System.currentTimeMillis()-lastAllergicDate)/1000/3600/24);
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return getDaysSinceLastReaction();

		}
	}

	/**
	 * Uses the same substring match on meals alone. Results are keyed by _id, so each meal appears
	 * once.
	 */
	public SparseArray searchMeals(String searchQuery){
		try {
			Log.d("DataCenter", "getSelectedMealIDs");

			String  strSql;

			// Only the meals table is queried
			SparseArray meals = new SparseArray();

			Cursor cursor;

			strSql = "Select * from meals WHERE name LIKE ? OR restaurant LIKE ?;";
			String likeParam = "%"+searchQuery+"%";
			cursor = database.rawQuery(strSql,new String[] { likeParam, likeParam });
			Log.d("DataCenter", "getSelectedMealIDs: "+cursor.getCount());
			if(cursor != null && cursor.moveToFirst()){

				do{
					meals.put(cursor.getInt(cursor.getColumnIndex("_id")),
							new Meal(cursor.getInt(cursor.getColumnIndex("_id")),
									cursor.getLong(cursor.getColumnIndex("date")),
									cursor.getString(cursor.getColumnIndex("name")),
									cursor.getString(cursor.getColumnIndex("restaurant")),
									cursor.getString(cursor.getColumnIndex("details")),
									cursor.getString(cursor.getColumnIndex("ingredients")))
							);


				}while(cursor.moveToNext());
			}
			cursor.close();
			return meals;
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return searchMeals(searchQuery);
		}
	}

	/**
	 * Reads one reaction by primary key, or returns null. mealIds are not loaded and stay null.
	 */
	public Reaction getReaction(int reactionID){
		try {

			Reaction reaction = null;


			Cursor cursor;

			String selectedReactionsIDsString;
			selectedReactionsIDsString = "_id IN (" + reactionID+ ")";
			cursor = database.query("reactions", null,
					selectedReactionsIDsString, null, null, null, null);

			Log.d("DataCenter", "getReactionByReactionID: "+cursor.getCount());

			if(cursor.moveToFirst()){
				do{
					reaction = new Reaction(cursor.getInt(cursor.getColumnIndex("_id")),
							cursor.getLong(cursor.getColumnIndex("date")),
							cursor.getString(cursor.getColumnIndex("force")),
							cursor.getString(cursor.getColumnIndex("details")), null);



				}while(cursor.moveToNext());
			}

			cursor.close();
			return reaction;
		} catch (IllegalStateException isx) {
			this.initDatabase(context);
			return getReaction(reactionID);
		}				
	}
}
