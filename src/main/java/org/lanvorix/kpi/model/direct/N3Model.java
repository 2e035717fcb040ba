/*
 * Fixes the encoding of the inherited insert, remove and update to N3 and keeps every lifecycle
 * callback empty. Query and subscribe are inherited unchanged and still take an explicit encoding.
 */
package org.lanvorix.kpi.model.direct;

import org.lanvorix.kpi.model.exception.KPIModelException;
import org.lanvorix.kpi.ssap.SIB;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter;

/**
 * Direct model for N3 data.
 * 
 */
public class N3Model extends AbstractDirectModel {

	/**
	 * Constructor
	 */
	public N3Model(SIB sib) {
		// The implicit no-argument super constructor runs first, so this has the same effect as
		// AbstractDirectModel(SIB).
		this.setSIB(sib);
	}
	
	public String insert(String data) throws KPIModelException { 
		return super.insert(data, SSAPMessageRDFParameter.TypeAttribute.N3);
	}
	
	public String remove(String data) throws KPIModelException {
		return super.remove(data, SSAPMessageRDFParameter.TypeAttribute.N3);
	}
	
	public String update(String newData, String oldData) throws KPIModelException {
		return super.update(newData, oldData, SSAPMessageRDFParameter.TypeAttribute.N3);
	}
	
	@Override
	public void connectedToSIB() {
		
	}

	@Override
	public void disconnectedFromSIB() {
		
	}

	@Override
	public void connectionToSIBTimeout() {	
		
	}

	@Override
	public void connectionToSIBError(String error) {
		
	}

	@Override
	public void kpInitialized() {
		
	}
	
	@Override
	public void requestProcessed() { 
		
	}

}
