/*
 * Serves an IteratedNavigationCriteriaCommand on the server. It reloads the command's single
 * source and its source list, resolves the navigation-criteria holder, and asks the iterated
 * navigation-criteria service to process them in the mode chosen by the process type. The
 * resulting iterations are turned into type instances and stored on the command. The command is
 * returned to the caller whether or not processing succeeded.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.server.delegate.AbstractRemoteCommandDelegate;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.IteratedNavigationCriteriaCommand;
import com.lorlevik.core.foundation.filter.server.NavigationCriteriaHolderServerHelper;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.type.common.TypeInstance;

import java.io.Serializable;
import java.util.Iterator;

import wt.associativity.IteratedNavigationCriteriaHelper;
import wt.associativity.NCServerHolder;
import wt.fc.collections.WTCollection;
import wt.fc.collections.WTHashSet;
import wt.util.WTException;
import wt.vc.Iterated;

public class IteratedNavigationCriteriaCommandDelegate extends AbstractRemoteCommandDelegate implements Serializable {

	@Override
	protected Command doExecution(Command genericCommand) {
		
		try {
			IteratedNavigationCriteriaCommand command = (IteratedNavigationCriteriaCommand) genericCommand;

			TypeInstance source = command.getSource();
			
			Iterated iterated = null;
			if (source != null) {
				TypeInstanceIdentifier tii = (TypeInstanceIdentifier) source.getIdentifier();
				iterated = (Iterated) ServerCommandDelegateUtility.refresh(tii);
			}
			
			TypeInstance sourceList[] = command.getSourceList();
			// A hash set collapses duplicate sources. Every source list entry must be non-null,
			// since its identifier is read directly.
			WTCollection iterateds = new WTHashSet();
			
			if (sourceList != null) {
				for (int i = 0; i < sourceList.length; i++) {
					TypeInstanceIdentifier tii = (TypeInstanceIdentifier) sourceList[i].getIdentifier();
					iterateds.add((Iterated) ServerCommandDelegateUtility.refresh(tii));				
				}
			}		
		
			int processType = command.getProcessType();
			NCServerHolder holder = NavigationCriteriaHolderServerHelper.getNCServerHolder(command.getNavigationCriteriaHolder());
	
			WTCollection iteratedCollection = new WTHashSet();
			
			// Types 0, 1 and 2 (internal, external, latest) work on the source list, and type 3
			// works on the single source only. Any other value leaves the result list unset.
			if (processType == 0) {
				iteratedCollection = IteratedNavigationCriteriaHelper.service.processInternal(iterateds, holder);
				command.setResultList(translateResults(command, iteratedCollection));
			} else if (processType == 1) {
				iteratedCollection = IteratedNavigationCriteriaHelper.service.processExternal(iterateds, holder);
				command.setResultList(translateResults(command, iteratedCollection));
			} else if (processType == 2) {
				iteratedCollection = IteratedNavigationCriteriaHelper.service.processLatest(iterateds, holder);
				command.setResultList(translateResults(command, iteratedCollection));
			} else if (processType == 3) {
				iteratedCollection = IteratedNavigationCriteriaHelper.service.processByVersion(iterated, holder);
				command.setResultList(translateResults(command, iteratedCollection));				
			}
		} catch (WTException e) { 
			e.printStackTrace();
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return genericCommand;		
	}	
	
	/**
	 * The array is sized to the collection, and the index advances in the loop header together
	 * with the iterator. The order follows the persistable iterator, and each entry is prepared
	 * with the command's filter and locale.
	 */
	private TypeInstance[] translateResults(IteratedNavigationCriteriaCommand command, WTCollection collection) throws WTException {          
		TypeInstance results[] = new TypeInstance[collection.size()];
		int i = 0;
		for (Iterator iter = collection.persistableIterator(); iter.hasNext(); i++) {
			Iterated iterated = (Iterated) iter.next();
			results[i] = doPrepareEntityCommand(iterated, command.getFilter(), command.getLocale());
		}		
		return results;
	}
}
