/*
 * Performs insert, remove, update, query and subscribe requests against a SIB synchronously,
 * blocking until each request finishes or the model's timeout elapses. Every operation follows the
 * same sequence. It asks the SIB for a PendingTask, calls publish, waits, checks that the task
 * finished, checks its STATUS property, and then reads a result property off the task. Any
 * exception raised along the way leaves as a KPIModelException, and a SIB-reported status is
 * carried into it. The connection and request callbacks are empty here, and N3Model and OWLModel
 * override them with empty bodies too.
 */
package org.lanvorix.kpi.model.direct;

import java.util.HashMap;

import org.lanvorix.kpi.common.Logger;
import org.lanvorix.kpi.model.AbstractModel;
import org.lanvorix.kpi.model.exception.KPIModelException;
import org.lanvorix.kpi.ssap.PendingTask;
import org.lanvorix.kpi.ssap.SIB;
import org.lanvorix.kpi.ssap.exception.KPISSAPException;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageParameter.NameAttribute;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageRDFParameter;
import org.lanvorix.kpi.ssap.message.parameter.SSAPMessageStatusParameter.SIBStatus;

/**
 * Model that sends raw data straight to the SIB and waits for the response.
 * 
 */
public class AbstractDirectModel extends AbstractModel {
	
	/**
	 * Constructor
	 */
	public AbstractDirectModel() {}
	
	/**
	 * Constructor
	 */
	public AbstractDirectModel(SIB sib) {
		// Each operation calls getSIB() first, so a model built with the empty constructor needs
		// setSIB before use.
		this.setSIB(sib);
	}
	
	/**
	 * Inserts data in the given encoding and returns the response's BNODES property cast to
	 * String. A timeout or non-OK status is thrown inside the try, so it passes through the
	 * KPIModelException catch and is rewrapped. For example, a timeout reaches the caller as
	 * "Could not insert into SIB: Could not INSERT in SIB due to timeout".
	 */
	public String insert(String data, SSAPMessageRDFParameter.TypeAttribute encoding) throws KPIModelException { 
		try {			
			// Task first, then publish, then wait: the same order is used in all five operations.
			PendingTask pt = this.getSIB().insert(data, encoding);
			this.getSIB().publish();
			// Blocks for at most getTimeout() and can return with the task unfinished, which is
			// why isFinished is checked next.
			pt.waitUntilFinished(this.getTimeout());
			// Check timeout
			if (!pt.isFinished())
				throw new KPIModelException("Could not INSERT in SIB due to timeout");
			// Collect status in the response message
			SIBStatus status = (SIBStatus)pt.getProperty(NameAttribute.STATUS.getValue());
			// If the response has no status, calling equals on null throws NullPointerException.
			// If STATUS holds another type, the cast throws ClassCastException. Both end in the
			// generic Exception catch below.
			if(!status.equals(SIBStatus.STATUS_OK))
				throw new KPIModelException("The insertion cannot be executed due to " + status.getValue(), status);
			return (String)pt.getProperty(NameAttribute.BNODES.getValue());
		} catch (KPISSAPException ssapex) {
			// SSAP-level failures are logged at error level and wrapped without a status.
			Logger.error(this.getClass().getName(), "Cannot insert to the SIB: " + ssapex.getCause());
			ssapex.printStackTrace();
			throw new KPIModelException("Unable to insert data into the SIB", ssapex);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot insert in the SIB: " + kpiex.getMessage());
			// Rewrapping passes kpiex.getStatus() along, so a non-OK SIB status reaches the
			// caller; the timeout exception was built without a status argument.
			throw new KPIModelException("Could not insert into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			// Catches anything else, such as the cast or null failures from reading task
			// properties, and wraps it without a status.
			Logger.debug(this.getClass().getName(),"Cannot insert: " + e.getMessage());
			throw new KPIModelException("Could not insert into SIB: " + e.getMessage(), e);
		}		
	}
	
	/**
	 * Same request sequence as insert but with a removal task. Success is signalled only by
	 * returning without throwing, since nothing is read from the response.
	 */
	public String remove(String data, SSAPMessageRDFParameter.TypeAttribute encoding) throws KPIModelException {
		try {			
			PendingTask pt = this.getSIB().remove(data, encoding);
			this.getSIB().publish();
			pt.waitUntilFinished(this.getTimeout());
			// Check timeout
			if (!pt.isFinished())
				throw new KPIModelException("Could not REMOVE in SIB due to timeout");
			// Collect status in the response message
			SIBStatus status = (SIBStatus)pt.getProperty(NameAttribute.STATUS.getValue());
			if(!status.equals(SIBStatus.STATUS_OK))
				throw new KPIModelException("The removal cannot be executed due to " + status.getValue(), status);
			// TODO: we must return something here!!!!
			return null;
		} catch (KPISSAPException ssapex) {
			Logger.error(this.getClass().getName(), "Cannot remove from the SIB: " + ssapex.getCause());
			ssapex.printStackTrace();
			throw new KPIModelException("Unable to remove data from the SIB", ssapex);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot remove in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not remove into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot remove: " + e.getMessage());
			throw new KPIModelException("Could not remove from SIB: " + e.getMessage(), e);
		}
	}
	
	/**
	 * newData is passed before oldData to the SIB's update, and as with insert the result is the
	 * BNODES property.
	 */
	public String update(String newData, String oldData, SSAPMessageRDFParameter.TypeAttribute encoding) throws KPIModelException {
		try {			
			PendingTask pt = this.getSIB().update(newData, oldData, encoding);
			this.getSIB().publish();
			pt.waitUntilFinished(this.getTimeout());
			// Check timeout
			if (!pt.isFinished())
				throw new KPIModelException("Could not UPDATE in SIB due to timeout");
			// Collect status in the response message
			SIBStatus status = (SIBStatus)pt.getProperty(NameAttribute.STATUS.getValue());
			if(!status.equals(SIBStatus.STATUS_OK))
				throw new KPIModelException("The update cannot be executed due to " + status.getValue(), status);
			return (String)pt.getProperty(NameAttribute.BNODES.getValue());
		} catch (KPISSAPException ssapex) {
			Logger.error(this.getClass().getName(), "Cannot update from the SIB: " + ssapex.getCause());
			ssapex.printStackTrace();
			throw new KPIModelException("Unable to update data from the SIB", ssapex);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot update in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not update into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot update: " + e.getMessage());
			throw new KPIModelException("Could not update from SIB: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Runs the query and returns the response's RESULTS property cast to String, after the same
	 * timeout and status checks.
	 */
	public String query(String query, SSAPMessageRDFParameter.TypeAttribute encoding) throws KPIModelException {
		try {			
			PendingTask pt = this.getSIB().query(query, encoding);
			this.getSIB().publish();
			pt.waitUntilFinished(this.getTimeout());
			// Check timeout
			if (!pt.isFinished())
				throw new KPIModelException("Could not QUERY in SIB due to timeout");
			// Collect status in the response message
			SIBStatus status = (SIBStatus)pt.getProperty(NameAttribute.STATUS.getValue());
			if(!status.equals(SIBStatus.STATUS_OK))
				throw new KPIModelException("The query cannot be executed due to " + status.getValue(), status);
			return (String)pt.getProperty(NameAttribute.RESULTS.getValue());
		} catch (KPISSAPException ssapex) {
			Logger.error(this.getClass().getName(), "Cannot query to the SIB: " + ssapex.getCause());
			ssapex.printStackTrace();
			throw new KPIModelException("Unable to query data into the SIB", ssapex);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot query in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not query into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot query: " + e.getMessage());
			throw new KPIModelException("Could not query into SIB: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Unlike the other operations, it returns a map. RESULTS and SUBSCRIPTIONID are added only
	 * when present and non-empty. For example, a response with a subscription id but empty results
	 * yields a map holding only SUBSCRIPTIONID, and a response with neither yields an empty map.
	 */
	public HashMap<NameAttribute, String> subscribe(String query, SSAPMessageRDFParameter.TypeAttribute encoding) throws KPIModelException {
		HashMap<NameAttribute, String> map = new HashMap<NameAttribute, String>();
		try {			
			PendingTask pt = this.getSIB().subscribe(query, encoding);
			this.getSIB().publish();
			pt.waitUntilFinished(this.getTimeout());
			// Check timeout
			if (!pt.isFinished())
				throw new KPIModelException("Could not SUBSCRIBE in SIB due to timeout");
			// Collect status in the response message
			SIBStatus status = (SIBStatus)pt.getProperty(NameAttribute.STATUS.getValue());
			if(!status.equals(SIBStatus.STATUS_OK))
				throw new KPIModelException("The query cannot be executed due to " + status.getValue(), status);
			// Collect results in the response message
			String results = (String)pt.getProperty(NameAttribute.RESULTS.getValue());
			if(results != null && !results.equals(""))
				map.put(NameAttribute.RESULTS, results);
			String subscriptionId = (String)pt.getProperty(NameAttribute.SUBSCRIPTIONID.getValue());
			if(subscriptionId != null && !subscriptionId.equals(""))
				map.put(NameAttribute.SUBSCRIPTIONID, subscriptionId);
			// Retrieve results
			return map;
		} catch (KPISSAPException ssapex) {
			Logger.error(this.getClass().getName(), "Cannot query to the SIB: " + ssapex.getCause());
			ssapex.printStackTrace();
			throw new KPIModelException("Unable to query data into the SIB", ssapex);
		} catch (KPIModelException kpiex) {
			Logger.debug(this.getClass().getName(),"Cannot query in the SIB: " + kpiex.getMessage());
			throw new KPIModelException("Could not query into SIB: " + kpiex.getMessage(), kpiex, kpiex.getStatus());
		} catch (Exception e) {
			Logger.debug(this.getClass().getName(),"Cannot query: " + e.getMessage());
			throw new KPIModelException("Could not query into SIB: " + e.getMessage(), e);
		}
	}
	
	/**
	 * All six lifecycle callbacks have empty bodies, so connection, timeout, error, initialization
	 * and request-processed events have no effect on this model.
	 */
	public void connectedToSIB() {
		
	}

	public void disconnectedFromSIB() {
		
	}

	public void connectionToSIBTimeout() {	
		
	}

	public void connectionToSIBError(String error) {
		
	}

	public void kpInitialized() {
		
	}
	
	public void requestProcessed() { 
		
	}

}
