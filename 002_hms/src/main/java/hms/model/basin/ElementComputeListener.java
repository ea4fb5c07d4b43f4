/*
 * Relays a BasinComputer's step notifications to a Basin: it registers itself on construction,
 * forwards each step time formatted by dateAndTime(4), and after detach forwards nothing and
 * leaves the computer's list.
 */
package hms.model.basin;

import hec.heclib.util.HecTime;

public class ElementComputeListener {
	BasinComputer computer;
	Basin element;

	public ElementComputeListener( BasinComputer computer, Basin element ) {
		this.computer = computer;
		this.element = element;
		this.computer.addListener( this );
	}

	public void detach() {
		try {
			computer.removeListener( this );
			computer = null;
		} catch( NullPointerException ex ) {
			//already detached
		}
		element = null;
	}

	public void beginCompute( HecTime time ) {
		if( element != null ) {
			element.beginElementCompute( time.dateAndTime( 4 ) );
		}
	}

	public void endCompute( HecTime time ) {
		if( element != null ) {
			element.endElementCompute( time.dateAndTime( 4 ) );
		}
	}
}
