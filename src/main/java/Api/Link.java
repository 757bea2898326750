/*
 * Paging links parsed by Gson: self and next, each carrying an href string.
 */
package Api;

public class Link {
	Self self;
	Next next;
	public Self getSelf(){
		return self;
	}
	public Next getNext(){
		return next;
	}

}
