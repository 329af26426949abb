/*
 * Immutable holder for one colour setting: red, green, blue and white channel values plus a float
 * percentage, all fixed by the constructor and read back through getters; the title field is never
 * assigned here.
 */
package com.evsabex.ismartandroid2;

public class ColorObj {
	private int red = 0;
	private int green=0;
	private int blue=0;
	private int white = 0;
	private float perc = 0;
	private String title;
	
	public ColorObj(int reb,int green,int blue,int white,float perc){
		this.red = reb;
		this.green = green;
		this.blue = blue;
		this.white = white;
		this.perc = perc;
	}
	
	public float getPercValue(){
		return perc;
	}
	
	public int getWhiteValue(){
		return white;
	}
	
	public int getRedValue(){
		return red;
	}
	
	public int getGreenValue(){
		return green;
	}
	
	public int getBlueValue(){
		return blue;
	}
	
	public String getTitle(){
		return title;
	}
}
