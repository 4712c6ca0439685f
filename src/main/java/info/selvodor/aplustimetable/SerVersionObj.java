/*
 * Serializable holder for one int version, 0 until setV is called; toString returns it as decimal
 * text.
 */
package info.selvodor.aplustimetable;

import java.io.Serializable;

public class SerVersionObj implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int version = 0;
	
	
	public void setV(int version) {
	    this.version = version;
    }

	
    public int getV() {
	    return version;
    }
	

    @Override
	public String toString() {
		
		return "" + getV();
		
	}
	
}
