/*
 * Plain holder of an address string with an optional screenshot and name.
 */
package Api;

import android.util.Log;

public class Project {
	String address;
	String screenshot;
	String name;
	
	public String getName() {
		return name;
	}

	public Project(String address,String screenshot,String name){
		this.address=address;
		this.screenshot=screenshot;
		this.name=name;
	}
	public Project(String address,String screenshot){
		this.address=address;
		this.screenshot=screenshot;
	}
	public Project(String address){
		this.address=address;
	}
	public String getAddress(){
		return address;
	}
	public String getScreenshot(){
		return screenshot;
	}

	/**
	 * name is null with the shorter constructors.
	 */
	public String getFileName() {
		// Logs the name, which prints as "null" when unset, before returning the same field that
		// getName returns.
		Log.v("dd", "" + name);
		return name;
	}
}
