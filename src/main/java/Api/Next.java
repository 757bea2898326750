/*
 * Gson-mapped holder for the next page's href, left null when the JSON omits it.
 */
package Api;

public class Next {
	String href;
	public String getHref(){
		return href;
	}

}
