/*
 * Gson-mapped href of the current page inside a Link.
 */
package Api;

public class Self {
	String href;
	public String getHref(){
		return href;
	}

}
