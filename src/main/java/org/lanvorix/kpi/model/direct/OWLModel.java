/*
 * Fixes the encoding of insert, remove and update to RDF/XML by delegating to the inherited
 * operations and wrapping their failures once more. Query and subscribe are inherited unchanged,
 * and the lifecycle callbacks stay empty.
 */
package org.lanvorix.kpi.model.direct;

import org.lanvorix.kpi.common.Logger;
import org.lanvorix.kpi.model.exception.KPIModelException;
import org.lanvorix.kpi.ssap.SIB;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter;

/**
 * Direct model that sends data to the SIB as RDF/XML.
 * 
 */
public class OWLModel extends AbstractDirectModel {
	
	/**
	 * Constructor
	 */
	public OWLModel(SIB sib) {
		super(sib);
	}
	
	public String insert(String data) throws KPIModelException { 
		try {			
			// The parent turns every exception into KPIModelException, so this catch adds one more
			// layer. A timeout then reads "Could not insert into SIB: Could not insert into SIB:
			// Could not INSERT in SIB due to timeout".
			return super.insert(data, SSAPMessageRDFParameter.TypeAttribute.RDFXML);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot insert in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not insert into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot insert: " + e.getMessage());
			throw new KPIModelException("Could not insert into SIB: " + e.getMessage(), e);
		}		
	}
	
	public String remove(String data) throws KPIModelException {
		try {			
			// A non-OK status survives the extra wrapping because getStatus() is passed into the
			// new exception.
			return super.remove(data, SSAPMessageRDFParameter.TypeAttribute.RDFXML);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot remove in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not remove into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot remove: " + e.getMessage());
			throw new KPIModelException("Could not remove from SIB: " + e.getMessage(), e);
		}
	}
	
	public String update(String newData, String oldData) throws KPIModelException {
		try {			
			// newData and oldData keep their order when forwarded, and the parent's BNODES result
			// is returned unchanged.
			return super.update(newData, oldData, SSAPMessageRDFParameter.TypeAttribute.RDFXML);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot update in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not update into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot update: " + e.getMessage());
			throw new KPIModelException("Could not update from SIB: " + e.getMessage(), e);
		}
	}
	
	/**
	 * These overrides are empty, so connection events and processed requests trigger no action
	 * here.
	 */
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
