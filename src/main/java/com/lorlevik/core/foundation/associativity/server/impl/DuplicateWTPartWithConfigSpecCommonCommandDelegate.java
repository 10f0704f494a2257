/*
 * Duplicates one or more parts inside a single transaction and returns freshly prepared type
 * instances for the saved copies. doExecution reloads the persisted originals from the source type
 * instances and builds unsaved copies. It copies instance-based attributes forward, redirects each
 * source instance's identifier to its copy, translates the instance onto the copy, and saves it.
 * Saving happens either per copy with usage-link copy rules or as one multi-object copy.
 * Equivalence and occurrence links are then duplicated where the source instance asks for it, an
 * overridable hook can roll everything back, and the copies are re-read type by type through a
 * prepare-entity command.
 */
package com.lorlevik.core.foundation.associativity.server.impl;

import com.lorlevik.core.command.common.Command;
import com.lorlevik.core.command.common.CommandException;
import com.lorlevik.core.command.common.IllegalCommandArgumentException;
import com.lorlevik.core.command.common.bean.entity.PrepareEntityCommand;
import com.lorlevik.core.command.server.delegate.ServerCommandDelegateUtility;
import com.lorlevik.core.foundation.associativity.common.AssociativityHelper;
import com.lorlevik.core.foundation.associativity.common.DuplicateWithConfigSpecCommonCommand;
import com.lorlevik.core.foundation.struct.common.StructureConstants;
import com.lorlevik.core.foundation.struct.server.AbstractConfigSpecStructureCommandDelegate;
import com.lorlevik.core.htmlcomp.util.TypeHelper;
import com.lorlevik.core.meta.common.AttributeIdentifier;
import com.lorlevik.core.meta.common.AttributeTypeIdentifier;
import com.lorlevik.core.meta.common.CreateOperationIdentifier;
import com.lorlevik.core.meta.common.IdentifierFactory;
import com.lorlevik.core.meta.common.TypeIdentifier;
import com.lorlevik.core.meta.common.TypeInstanceIdentifier;
import com.lorlevik.core.meta.common.UpdateOperationIdentifier;
import com.lorlevik.core.meta.common.impl.InstanceBasedAttributeTypeIdentifier;
import com.lorlevik.core.meta.common.impl.TypeIdentifierKeyedTreeMap;
import com.lorlevik.core.meta.common.impl.WCTypeIdentifier;
import com.lorlevik.core.meta.container.common.AttributeContainerSpec;
import com.lorlevik.core.meta.container.common.State;
import com.lorlevik.core.meta.server.TypeIdentifierUtility;
import com.lorlevik.core.meta.type.common.TypeInstance;
import com.lorlevik.core.meta.type.common.TypeInstanceFactory;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import wt.associativity.BomDelegateFactory;
import wt.associativity.ConsumptionLink;
import wt.associativity.NCServerHolder;
import wt.associativity.WTAssociativityHelper;
import wt.enterprise.CopyObjectInfo;
import wt.enterprise.CopyRules;
import wt.enterprise.EnterpriseHelper;
import wt.enterprise.RevisionControlled;
import wt.fc.Persistable;
import wt.fc.PersistenceHelper;
import wt.fc.QueryResult;
import wt.fc.collections.WTArrayList;
import wt.folder.FolderNotFoundException;
import wt.iba.value.litevalue.AbstractValueViewMap;
import wt.log4j.LogR;
import wt.method.MethodContext;
import wt.occurrence.OccurrenceHelper;
import wt.occurrence.PathOccurrence;
import wt.org.WTPrincipal;
import wt.part.PartPathOccurrence;
import wt.part.PartUsesOccurrence;
import wt.part.WTPart;
import wt.part.WTPartUsageLink;
import wt.pom.Transaction;
import wt.services.applicationcontext.implementation.DefaultServiceProvider;
import wt.session.SessionHelper;
import wt.util.WTException;
import wt.util.WTProperties;
import wt.util.WTPropertyVetoException;

/**
 * Server delegate that handles DuplicateWithConfigSpecCommonCommand. Copy paths, identifier
 * rewriting and link duplication are kept in the private helpers below, and
 * doPostDuplicateExtraProcessing is the only extension point.
 */
public class DuplicateWTPartWithConfigSpecCommonCommandDelegate extends AbstractConfigSpecStructureCommandDelegate implements Serializable {
	private static final String RESOURCE = "com.lorlevik.core.foundation.associativity.server.impl.implResource";
	/**
	 * Read once in the first static block and false when the property is absent. It gates the
	 * System.out traces in doExecution and, through the second static block, sets the logger to
	 * DEBUG.
	 */
	private static boolean VERBOSE = false;
	private static IdentifierFactory identifierFactory = null;
	private static AttributeTypeIdentifier ALL_IBAS = null;

	static {
		// Any failure here is only printed, which leaves VERBOSE false and identifierFactory and
		// ALL_IBAS null.
		try {
			VERBOSE = WTProperties.getLocalProperties().getProperty("com.lorlevik.core.foundation.fc.server.verbose", false);
			identifierFactory = (IdentifierFactory) DefaultServiceProvider.getService(IdentifierFactory.class, "logical");

			// Used as the single entry of the spec that getAllIBAs sends to the prepare-entity
			// command.
			ALL_IBAS = (AttributeTypeIdentifier) identifierFactory.get("WCTYPE|wt.part.WTPart~SCA|ALL_IBAS");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	private static final String CLASSNAME = DuplicateWTPartWithConfigSpecCommonCommandDelegate.class.getName();
	private static final Logger logger = LogR.getLogger(CLASSNAME);

	static {
		// This block must stay after the logger field, because static initializers run in textual
		// order and the logger would still be null if the block came earlier.
		if (VERBOSE) {
			logger.setLevel(Level.DEBUG);
		}
	}

	/**
	 * Written from the session at the start of each execution and passed to
	 * doPostDuplicateExtraProcessing. It is instance state, so executions on one delegate object
	 * share it.
	 */
	private WTPrincipal principal = null;

	public DuplicateWTPartWithConfigSpecCommonCommandDelegate() {

	}

	/**
	 * Rejects any other command type. Everything else runs in one transaction that is committed
	 * only when the post-processing hook returns true, and the same command object is returned
	 * with its results set.
	 */
	public Command doExecution(Command command_p) throws CommandException {
		if (!(command_p instanceof DuplicateWithConfigSpecCommonCommand)) {
			throw new IllegalCommandArgumentException("Expecting instance of DuplicateWithConfigSpecCommand received "
					+ command_p.getClass().getName());
		}

		DuplicateWithConfigSpecCommonCommand command = ((DuplicateWithConfigSpecCommonCommand) command_p);

		// This outer catch wraps any Exception, including a CommandException or
		// FolderNotFoundException thrown by the inner catch, in a new CommandException. The caller
		// therefore receives the inner failure as its cause.
		try {
			Transaction tx = new Transaction();
			tx.start();

			// With no source array, the single getSource() instance is treated as a batch of one.
			// Every per-index array below is sized from source_tis.
			TypeInstance[] source_tis = command.getSourceTIs();
			if (source_tis == null) {
				source_tis = new TypeInstance[1];
				source_tis[0] = command.getSource();
			}

			// The holder is passed on to the equivalence-link copy and to the post-processing
			// hook.
			NCServerHolder ncServerHolder = getNCServerHolder(command, WTPart.class);

			try {
				principal = SessionHelper.getPrincipal();

				TypeInstanceIdentifier[] originalTIIs = new TypeInstanceIdentifier[source_tis.length];

				for (int i = 0; i < source_tis.length; i++) {
					// The identifiers are captured before any replace call rewrites them. They are
					// the originals' identifiers, used both to reload the originals and to fetch
					// their attributes.
					originalTIIs[i] = (TypeInstanceIdentifier) source_tis[i].getIdentifier();

					source_tis[i].clearReplacements();
				}

				if (VERBOSE) {
					System.out.println("DuplicateWTPartWithConfigSpecCommonCommandDelegate, source_ti : " + Arrays.toString(source_tis));
				}

				// Each reloaded object must be RevisionControlled. Otherwise the cast fails and
				// the inner catch rolls the transaction back.
				Persistable[] pps = ServerCommandDelegateUtility.refresh(originalTIIs);

				RevisionControlled[] originals = new RevisionControlled[pps.length];

				for (int i = 0; i < pps.length; i++) {
					originals[i] = (RevisionControlled) pps[i];
				}

				if (VERBOSE) {
					System.out.println("   old item -> " + Arrays.toString(originals));
				}

				// Copies come back in the same order as originals, so copies[i], originals[i],
				// source_tis[i] and originalTIIs[i] all describe the same part.
				CopyObjectInfo[] coys = EnterpriseHelper.service.newMultiObjectCopy(originals);

				RevisionControlled[] copies = new RevisionControlled[coys.length];

				for (int i = 0; i < coys.length; i++) {
					copies[i] = coys[i].getCopy();
				}

				if (VERBOSE) {
					System.out.println("   new item -> " + Arrays.toString(copies));
				}

				// cameIn records whether this call installed the AbstractValueViewMap, so only the
				// call that installed it removes it. A map already put there by an outer caller
				// stays in place.
				boolean cameIn = false;

				if (!MethodContext.getContext().containsKey("MultiObjIBAValueDBService.METHOD_CONTEXT_KEY")) {
					cameIn = true;

					MethodContext.getContext().put("MultiObjIBAValueDBService.METHOD_CONTEXT_KEY", new AbstractValueViewMap());
				}

				// A missing array becomes all nulls, which means "keep the original type" at every
				// index. newTypeIDs[0] alone later picks the save path for the whole batch.
				TypeIdentifier[] newTypeIDs = command.getNewTypeIDs();
				if (newTypeIDs == null) {
					newTypeIDs = new TypeIdentifier[source_tis.length];
				}

				// Without per-source containers, every source receives
				// command.getContainerIdentifier().
				TypeInstanceIdentifier[] containerTIIs = command.getContainerTIIs();
				if (containerTIIs == null) {
					containerTIIs = new TypeInstanceIdentifier[source_tis.length];
					for (int i = 0; i < source_tis.length; i++) {
						containerTIIs[i] = command.getContainerIdentifier();
					}
				}

				// Runs before the identifiers are replaced, because the filter compares each
				// instance's current type with its requested type.
				copyForwardIBAsFilteredByNewTypeID(source_tis, originalTIIs, newTypeIDs, command.getLocale());
				RevisionControlled[] savedCopies = new RevisionControlled[source_tis.length];

				for (int i = 0; i < source_tis.length; i++) {
					TypeInstance source_ti = source_tis[i];

					TypeInstanceIdentifier originalTII = originalTIIs[i];

					RevisionControlled copy = copies[i];

					try {
						// Soft types are reduced to their class type on both sides, so a new Java
						// object is created only when the class differs. For example, two soft
						// subtypes of WTPart compare equal here and the multi-object copy is kept.
						TypeIdentifier originalTI = (TypeIdentifier) source_ti.getIdentifier().getDefinitionIdentifier();

						if (((WCTypeIdentifier) originalTI).isSoftType()) {
							// this part has a class derived type...so replace
							// with class derived type.
							originalTI = new WCTypeIdentifier(((WCTypeIdentifier) originalTI).getClassnameFromTypename());
						}

						// When no new type is given for this index, the cast call on desiredTI
						// throws, the catch below only prints it, and the copy from
						// newMultiObjectCopy is kept.
						TypeIdentifier desiredTI = newTypeIDs[i];

						if (((WCTypeIdentifier) desiredTI).isSoftType()) {
							// this part has a class derived type...so replace
							// with class derived type.
							desiredTI = new WCTypeIdentifier(((WCTypeIdentifier) desiredTI).getClassnameFromTypename());
						}

						if (!originalTI.equals(desiredTI)) {
							// since TI are not equal, replace copy with member
							// of desiredTI
							Class desiredClass = Class.forName(((WCTypeIdentifier) desiredTI).getClassnameFromTypename());
							// The replacement comes from the class's static no-argument factory
							// named "new" plus its simple name, for example newWTPart for WTPart.
							// Any reflection failure leaves the earlier copy in place.
							Method creator = desiredClass.getMethod("new" + desiredClass.getSimpleName());
							copy = (RevisionControlled) creator.invoke(null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					TypeInstanceIdentifier containerTII = containerTIIs[i];

					addContainerReferenceIfMissing(source_ti, containerTII);

					// Pointing the source instance at the copy's identifier lets translate write
					// the instance's attributes onto that copy. The requested type decides how the
					// identifier is swapped.
					replacePartTypeAndIdentifier(source_ti, originalTII, TypeIdentifierUtility.getTypeInstanceIdentifier(copy), newTypeIDs[i]);

					source_ti.acceptDefaultContent();
					source_ti.purgeDefaultContent();

					if (VERBOSE) {
						System.out.println("DuplicateWTPartWithConfigSpecCommonCommandDelegate, source_ti BEFORE TRANSLATE : " + source_ti);
					}

					// The translated object replaces copies[i], so the batch save below stores
					// translated objects rather than the bare copies.
					RevisionControlled saved_copy1 = (RevisionControlled) ServerCommandDelegateUtility.translate(source_ti, copy);

					copies[i] = saved_copy1;

					// When the first requested type is set, each copy is saved on its own here.
					// Otherwise all copies are saved together after the loop.
					if (newTypeIDs[0] != null) {
						try {
							// The flag lives in the method context only for the duration of
							// saveCopy and is removed in finally, even when the save throws.
							MethodContext.getContext().put("DISABLE_MULTIOWNER_ASSOCIATIONS",
									"DISABLE_MULTIOWNER_ASSOCIATIONS");

							// Registers the uses navigation from WTPart over WTPartUsageLink with
							// the rules handed to saveCopy.
							CopyRules rules = new CopyRules(false);
							rules.addRelationship(WTPart.class, WTPartUsageLink.class, "uses");

							savedCopies[i] = EnterpriseHelper.service.saveCopy(rules, originals[i], saved_copy1);

							// When classification attributes are not to be kept, they are stripped
							// from the saved copy. A null result from the helper keeps the saved
							// copy as it is.
							if (!command.isCopyClassificationIBAs()) {
								RevisionControlled tempCopy = (RevisionControlled) WTAssociativityHelper.deleteClassificationAttributes(savedCopies[i]);

								if (tempCopy != null) {
									savedCopies[i] = tempCopy;
								}
							}
						} finally {
							MethodContext.getContext().remove("DISABLE_MULTIOWNER_ASSOCIATIONS");
						}
					}
				}

				// The translated copies go back into their CopyObjectInfo entries, so
				// saveMultiObjectCopy saves them rather than the objects made by
				// newMultiObjectCopy.
				if (newTypeIDs[0] == null) {
					for (int i = 0; i < coys.length; i++) {
						coys[i].setCopy(copies[i]);
					}

					CopyObjectInfo[] saved_coys = EnterpriseHelper.service.saveMultiObjectCopy(coys);

					for (int i = 0; i < saved_coys.length; i++) {
						savedCopies[i] = saved_coys[i].getCopy();
					}
				}

				if (cameIn) {
					MethodContext.getContext().remove("MultiObjIBAValueDBService.METHOD_CONTEXT_KEY");
				}

				// Runs only after every copy is saved, pairing originals[i] with savedCopies[i]
				// and reading the flag from source_tis[i].
				for (int i = 0; i < source_tis.length; i++) {
					TypeInstance source_ti = source_tis[i];

					duplicateEquivalenceLinks(originals[i], savedCopies[i], source_ti, ncServerHolder);
				}

				// The default hook returns true. A subclass returning false rolls back the whole
				// transaction, and the command is returned without results.
				boolean post_ok = doPostDuplicateExtraProcessing(originals, savedCopies, source_tis, ncServerHolder, principal, command);

				if (post_ok) {
					// The caller's filter is reused to read back the copies, switched to the
					// update operation.
					AttributeContainerSpec spec = command.getFilter();

					spec.setNextOperation(new UpdateOperationIdentifier());

					AttributeTypeIdentifier[] ids = spec.getExplicitAndFunctionContent();

					for (AttributeTypeIdentifier id : ids) {
						// Drops entries whose identifier text contains this fragment at any
						// position after the first character, before the copies are prepared.
						if (id.toString().indexOf("EquivalenceLink~MBA|upstream") > 0) {
							spec.removeEntry(id);
						}
					}

					// Copies are grouped by type so one prepare call runs per type with that
					// type's sub-spec, while savedTIIs keeps source order for re-sorting the
					// results.
					int index = 0;

					TypeIdentifierKeyedTreeMap tii_map = new TypeIdentifierKeyedTreeMap();

					// key is the saved copy's tii, value is its prepared
					// type instance
					HashMap<TypeInstanceIdentifier, TypeInstance> new_ti_map = new HashMap<TypeInstanceIdentifier, TypeInstance>();

					// identifiers of the saved copies, in source order
					TypeInstanceIdentifier[] savedTIIs = new TypeInstanceIdentifier[savedCopies.length];

					for (RevisionControlled saved_ci : savedCopies) {
						TypeInstanceIdentifier tii = TypeIdentifierUtility.getTypeInstanceIdentifier(saved_ci);

						savedTIIs[index++] = tii;

						TypeIdentifier ti = (TypeIdentifier) tii.getDefinitionIdentifier();

						ArrayList<TypeInstanceIdentifier> tii_list = (ArrayList<TypeInstanceIdentifier>) tii_map.get(ti);

						if (tii_list == null) {
							tii_list = new ArrayList<TypeInstanceIdentifier>();

							tii_map.put(ti, tii_list);
						}

						tii_list.add(tii);
					}

					Set entries = tii_map.entrySet();

					for (Iterator i = entries.iterator(); i.hasNext();) {
						Map.Entry entry = (Map.Entry) i.next();

						TypeIdentifier ti = (TypeIdentifier) entry.getKey();

						ArrayList<TypeInstanceIdentifier> list = (ArrayList<TypeInstanceIdentifier>) entry.getValue();

						TypeInstanceIdentifier[] tis = list.toArray(new TypeInstanceIdentifier[list.size()]);

						for (TypeInstance new_ti : doPrepareEntityCommand(tis, spec.getSubSpec(ti), command.getLocale())) {
							new_ti_map.put((TypeInstanceIdentifier) new_ti.getIdentifier(), new_ti);
						}
					}

					TypeInstance[] return_tis = new TypeInstance[savedCopies.length];

					// return_tis[i] is the prepared instance for savedCopies[i], looked up by
					// identifier. The first entry is also set as the single result.
					for (int i = 0; i < savedCopies.length; ++i) {
						TypeInstance finalTI = new_ti_map.get(savedTIIs[i]);
						return_tis[i] = finalTI;
					}

					command.setResult((return_tis[0]));
					command.setResultTIs(return_tis);

					tx.commit();
				} else {
					tx.rollback();
				}

			} catch (Exception e) {
				// Any failure rolls back. When the cause is a FolderNotFoundException, it is
				// replaced by a resource message keyed "19" whose argument is the first source's
				// master name.
				e.printStackTrace();

				tx.rollback();

				if (e.getCause() instanceof FolderNotFoundException) {
					Object[] tmp = new Object[1];

					tmp[0] = source_tis[0].get(AssociativityHelper.PART_TO_PART_MASTER_NAME_ATI);
					throw new FolderNotFoundException(RESOURCE, "19", tmp);
				}

				if (e instanceof CommandException) {
					throw (CommandException) e;
				} else {
					throw new CommandException(e);
				}
			}

			return command;
		} catch (Exception e) {
			e.printStackTrace();

			throw new CommandException(e);
		}
	}

	/**
	 * A null array copies every attribute forward. Otherwise each source is routed by its
	 * requested type: a null or equal type gets all of the original's attributes, and a different
	 * type instead gets the new type's soft attributes merged in, with its identifier switched to
	 * an instance of that type.
	 */
	private void copyForwardIBAsFilteredByNewTypeID(TypeInstance[] source_tis_p, TypeInstanceIdentifier[] old_tiis_p, TypeIdentifier[] newTIs_p, Locale locale_p)
			throws WTException {
		if (newTIs_p == null) {
			copyForwardAllIBAs(source_tis_p, old_tiis_p, locale_p);

			return;
		}

		List<TypeInstance> pureSourceTIsList = new ArrayList<TypeInstance>();
		List<TypeInstanceIdentifier> pureTIIsList = new ArrayList<TypeInstanceIdentifier>();

		List<TypeInstance> differentTypeSourceTIsList = new ArrayList<TypeInstance>();
		List<TypeIdentifier> differentTypeTIsList = new ArrayList<TypeIdentifier>();

		for (int i = 0; i < source_tis_p.length; ++i) {
			TypeInstance source_ti = source_tis_p[i];

			TypeInstanceIdentifier tii = (TypeInstanceIdentifier) source_ti.getIdentifier();
			TypeIdentifier ti = (TypeIdentifier) tii.getDefinitionIdentifier();

			// Full identifiers are compared here, soft types included, unlike in doExecution. A
			// soft subtype requested for a part of the base class therefore takes the
			// different-type branch, even though doExecution keeps the same Java object.
			if ((newTIs_p[i] == null) || (ti.equals(newTIs_p[i]))) {
				pureSourceTIsList.add(source_tis_p[i]);

				pureTIIsList.add(old_tiis_p[i]);
				continue;
			}

			differentTypeSourceTIsList.add(source_tis_p[i]);
			differentTypeTIsList.add(newTIs_p[i]);
		}

		if (!pureSourceTIsList.isEmpty()) {
			TypeInstance[] pureSourceTIs = pureSourceTIsList.toArray(new TypeInstance[pureSourceTIsList.size()]);
			TypeInstanceIdentifier[] pureTIIs = pureTIIsList.toArray(new TypeInstanceIdentifier[pureTIIsList.size()]);

			copyForwardAllIBAs(pureSourceTIs, pureTIIs, locale_p);
		}

		if (!differentTypeSourceTIsList.isEmpty()) {
			TypeInstance[] differentTypeSourceTIs = differentTypeSourceTIsList.toArray(new TypeInstance[differentTypeSourceTIsList.size()]);
			TypeIdentifier[] differentTypeTIs = differentTypeTIsList.toArray(new TypeIdentifier[differentTypeTIsList.size()]);

			TypeInstance[] definitionTIs = new TypeInstance[differentTypeSourceTIs.length];

			Set softAttsSet = new HashSet();

			for (int i = 0; i < differentTypeTIs.length; ++i) {
				TypeIdentifier ti = differentTypeTIs[i];

				// Each different-type source gets a blank instance of its target type. The soft
				// attributes of all targets are unioned into one spec, so a single command
				// prepares every instance.
				TypeInstanceIdentifier tii = ti.newTypeInstanceIdentifier();

				definitionTIs[i] = TypeInstanceFactory.newTypeInstance(tii);

				softAttsSet.addAll(TypeHelper.getSoftAttributes(ti));
			}

			// When no target type has soft attributes, nothing is merged and those sources keep
			// their identifiers.
			if (softAttsSet.size() > 0) {
				AttributeTypeIdentifier[] softAtts = (AttributeTypeIdentifier[]) softAttsSet.toArray(new AttributeTypeIdentifier[softAttsSet.size()]);

				AttributeContainerSpec spec = new AttributeContainerSpec(softAtts);

				PrepareEntityCommand pec = new PrepareEntityCommand();
				try {
					pec.setSources(definitionTIs);

					spec.setNextOperation(new CreateOperationIdentifier());

					pec.setFilter(spec);
					pec.setLocale(locale_p);
				} catch (Exception exception) {
					exception.printStackTrace();

					throw new WTException(exception);
				}

				try {
					// Results are read in step with differentTypeSourceTIs. Failures here are only
					// printed, so duplication continues without the merged attributes.
					pec = (PrepareEntityCommand) pec.execute();

					definitionTIs = pec.getResultList();

					if ((definitionTIs != null) && (definitionTIs.length > 0)) {
						for (int i = 0; i < differentTypeSourceTIs.length; ++i) {
							// A prepared instance with no attribute types is skipped, which leaves
							// that source's identifier unchanged.
							if (definitionTIs[i].getAttributeTypeIdentifiers().length == 0) {
								continue;
							}

							TypeInstanceIdentifier oldId = (TypeInstanceIdentifier) differentTypeSourceTIs[i].getIdentifier();
							TypeInstanceIdentifier newId = (TypeInstanceIdentifier) definitionTIs[i].getIdentifier();

							// Uses the same swap through a temporary part-type identifier, with
							// replacements cleared in between, that replacePartTypeAndIdentifier
							// uses when the source type does not descend from the target.
							TypeInstanceIdentifier tempId = StructureConstants.getConstants().PART_TYPE_ID.newTypeInstanceIdentifier();

							differentTypeSourceTIs[i].replace(oldId, tempId);
							differentTypeSourceTIs[i].clearReplacements();

							differentTypeSourceTIs[i].replace(tempId, newId);

							differentTypeSourceTIs[i].merge(definitionTIs[i]);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}
	}

	/**
	 * Fetches the originals' attributes in one prepare call whose spec holds only ALL_IBAS. Any
	 * failure is wrapped in a CommandException.
	 */
	private TypeInstance[] getAllIBAs(TypeInstanceIdentifier[] source_tiis_p, Locale locale_p) throws CommandException {
		try {
			AttributeContainerSpec spec = new AttributeContainerSpec();

			spec.putEntry(ALL_IBAS);

			return doPrepareEntityCommand(source_tiis_p, spec, locale_p);
		} catch (Exception e) {
			e.printStackTrace();

			throw new CommandException(e);
		}
	}

	/**
	 * The results of getAllIBAs are indexed like tiis_p, so both arrays must share length and
	 * order. Fetched attributes are marked CHANGED before merging. Instance-based attributes
	 * already on the source are purged unless they are NEW, so values set in this request survive
	 * and the rest come from the original.
	 */
	private void copyForwardAllIBAs(TypeInstance[] source_tis_p, TypeInstanceIdentifier[] tiis_p, Locale locale_p) throws CommandException {
		TypeInstance[] source_IBAs_tis = getAllIBAs(tiis_p, locale_p);

		for (int i = 0; i < source_tis_p.length; i++) {
			AttributeIdentifier[] source_IBA_ids = source_IBAs_tis[i].getAttributeIdentifiers(State.UNCHANGED);

			for (int j = 0; j < source_IBA_ids.length; j++) {
				source_IBAs_tis[i].setState(source_IBA_ids[j], State.CHANGED);
			}

			AttributeIdentifier[] target_ibas_ids = source_tis_p[i].getAttributeIdentifiers();

			for (int j = 0; j < target_ibas_ids.length; j++) {
				AttributeTypeIdentifier dati_iba = (AttributeTypeIdentifier) target_ibas_ids[j].getDefinitionIdentifier();

				if (dati_iba instanceof InstanceBasedAttributeTypeIdentifier) {
					if (!source_tis_p[i].getState(target_ibas_ids[j]).equals(State.NEW)) {
						source_tis_p[i].purge(target_ibas_ids[j]);
					}
				}
			}

			source_tis_p[i].merge(source_IBAs_tis[i]);
		}
	}

	/**
	 * Four cases. A null target, or a target equal to the old type, does a direct old-to-new
	 * replace. A source type descended from the target is replaced by a fresh target instance
	 * identifier. Anything else reaches that fresh identifier through a temporary part-type
	 * identifier.
	 */
	private void replacePartTypeAndIdentifier(TypeInstance source_ti_p, TypeInstanceIdentifier oldTII_p, TypeInstanceIdentifier newTII_p, TypeIdentifier target_ti_p) {
		if (target_ti_p == null) {
			source_ti_p.replace(oldTII_p, newTII_p);
		} else {
			TypeIdentifier remoteOldTI = (TypeIdentifier) oldTII_p.getDefinitionIdentifier();

			if (remoteOldTI.equals(target_ti_p)) {
				source_ti_p.replace(oldTII_p, newTII_p);
			} else {
				TypeInstanceIdentifier desiredTII = target_ti_p.newTypeInstanceIdentifier();

				TypeInstanceIdentifier sourceTII = (TypeInstanceIdentifier) source_ti_p.getIdentifier();

				if (((TypeIdentifier) sourceTII.getDefinitionIdentifier()).isDescendedFrom(target_ti_p)) {
					source_ti_p.replace(sourceTII, desiredTII);
				} else {
					TypeInstanceIdentifier tempTII = StructureConstants.getConstants().PART_TYPE_ID.newTypeInstanceIdentifier();

					source_ti_p.replace(sourceTII, tempTII);

					source_ti_p.clearReplacements();

					source_ti_p.replace(tempTII, desiredTII);
				}

			}
		}
	}

	private void duplicateEquivalenceLinks(RevisionControlled source_ci, RevisionControlled copy, TypeInstance source_ti, NCServerHolder ncServerHolder_p)
			throws CommandException {
		{
			// Only the first value of the flag attribute counts. Absent, null or false values skip
			// link duplication entirely.
			AttributeIdentifier[] tis = source_ti.getAttributeIdentifiers(AssociativityHelper.DUPLICATE_EQUIVALENCE_LINKS_ATI);

			if ((tis != null) && (tis.length > 0)) {
				Boolean duplicateEquivalenceLinks = (Boolean) source_ti.get(tis[0]);

				if ((duplicateEquivalenceLinks != null) && (duplicateEquivalenceLinks.booleanValue())) {
					try {
						BomDelegateFactory bomDelegateFactory = new BomDelegateFactory();

						bomDelegateFactory.getCopyEquivalenceLinkForwardDelegate(copy)
								.copyEquivalenceLinkForward(source_ci, copy, ncServerHolder_p, true, true);

						// Both objects are cast to WTPart here, so this path assumes the
						// duplicated items are parts.
						duplicateOccurrenceLinks((WTPart) source_ci, (WTPart) copy);

					} catch (Exception e_p) {
						e_p.printStackTrace();
						if (e_p instanceof CommandException) {
							throw (CommandException) e_p;
						} else {
							throw new CommandException(e_p);
						}
					}

				}
			}
		}
	}

	/**
	 * Maps each original usage link to its uses occurrences and their consumption links, found
	 * from each path occurrence downstream. Links lacking a uses or path occurrence are skipped.
	 * The copy's usage links with the same component id, ignoring case, then receive new path
	 * occurrences on the copy's master, and consumption links run from each original upstream to
	 * those occurrences.
	 */
	private void duplicateOccurrenceLinks(WTPart source_part, WTPart copy) throws WTException, WTPropertyVetoException {
		HashMap allocation = WTAssociativityHelper.getOccurrencableLinkFromPersistable(source_part);
		Iterator keys = allocation.keySet().iterator();
		// map with key Part (Assy) usage link as instance
		// With values a map with downstream (downstream present in assy) as
		// keys and a set of consumption link as values
		HashMap map_usesocc_occ = new HashMap();

		while (keys.hasNext()) {
			// get first the gentop usage link
			Object key = keys.next();
			Object[] obj = (Object[]) allocation.get(key);

			WTPartUsageLink gentopUsageLink = (WTPartUsageLink) obj[0];
			PartUsesOccurrence usesOcc = (PartUsesOccurrence) obj[1];

			if (usesOcc == null) {
				continue;
			}

			PartPathOccurrence oldOccur = (PartPathOccurrence) obj[2];

			if (oldOccur == null) {
				continue;
			}

			Iterator consumptionLinks = WTAssociativityHelper.service.findAllConsumptionLinkFromDownstream(oldOccur).persistableIterator();

			HashMap downStreamMap = (HashMap) map_usesocc_occ.get(gentopUsageLink);

			if (downStreamMap == null) {
				downStreamMap = new HashMap();
				map_usesocc_occ.put(gentopUsageLink, downStreamMap);
			}

			while (consumptionLinks.hasNext()) {
				ConsumptionLink cLink = (ConsumptionLink) consumptionLinks.next();

				if (downStreamMap.get(usesOcc) == null) {
					HashSet downStreamSet = new HashSet();
					downStreamSet.add(cLink);
					downStreamMap.put(usesOcc, downStreamSet);
				} else {
					((HashSet) downStreamMap.get(usesOcc)).add(cLink);
				}

			}

		}// end of get all parts

		Iterator clonedUsageIt = map_usesocc_occ.keySet().iterator();
		HashMap map_instance_occ = new HashMap();
		// Queried once. The reset after each outer key lets the next original usage link scan all
		// of the copy's usage links again.
		QueryResult usesLink = PersistenceHelper.manager.navigate(copy, "uses", WTPartUsageLink.class, false);

		WTArrayList list = new WTArrayList();

		while (clonedUsageIt.hasNext()) {
			WTPartUsageLink gentopUsageLink = (WTPartUsageLink) clonedUsageIt.next();

			String parentUsageLinkComponentID = gentopUsageLink.getComponentId();

			while (usesLink.hasMoreElements()) {
				WTPartUsageLink refLink = (WTPartUsageLink) usesLink.nextElement();
				String refLinkComponentID = refLink.getComponentId();
				// if BOTH IDs equal
				if (parentUsageLinkComponentID.equalsIgnoreCase(refLinkComponentID)) {
					// link the occurrences of refLink with the upstream
					// occurrences consumed by the original usage link
					PartUsesOccurrence[] refLinkusesOcurrence = getUsesOccurrences(refLink);
					int i = 0;

					HashMap map_sub = (HashMap) map_usesocc_occ.get(gentopUsageLink);
					Iterator itSubCloned = map_sub.keySet().iterator();
					// for all uses occurrence of refLink build a part path
					// occurrence and save
					while (itSubCloned.hasNext()) {
						// the uses occurrence of refLink with the consumed occurrence's name
						PartUsesOccurrence consumedOcc = (PartUsesOccurrence) itSubCloned.next();
						// Finds the first of refLink's uses occurrences with the same name.
						// String.valueOf makes two null names compare equal as "null", and when no
						// name matches, this consumed occurrence is skipped.
						for (i = 0; i < refLinkusesOcurrence.length && !String.valueOf(refLinkusesOcurrence[i].getName()).equals(String.valueOf(consumedOcc.getName())); i++);
						if (i == refLinkusesOcurrence.length) continue;
						PartPathOccurrence pathOcc = PartPathOccurrence.newPartPathOccurrence(refLinkusesOcurrence[i], copy.getMaster());
						PartPathOccurrence PartPathOccurrence1 = (PartPathOccurrence) PersistenceHelper.manager.save(pathOcc);
						HashSet hash = (HashSet) map_sub.get(consumedOcc);

						Iterator itSub = hash.iterator();

						while (itSub.hasNext()) {
							ConsumptionLink cLink = (ConsumptionLink) itSub.next();
							PathOccurrence pathOcc1 = cLink.getUpstream();

							// A consumption link is built only when both the saved path occurrence
							// and the original upstream are non-null.
							if (!(PartPathOccurrence1 == null) && !(pathOcc1 == null)) {
								ConsumptionLink cl = ConsumptionLink.newConsumptionLink(pathOcc1, PartPathOccurrence1);
								list.add(cl);
							}
						}

					}
				}
			}
			usesLink.reset();
			PersistenceHelper.manager.save(list);

		}// end key iterator (occurrence per usage)
	}

	private PartUsesOccurrence[] getUsesOccurrences(WTPartUsageLink refLink) throws WTException {
		QueryResult qR = OccurrenceHelper.service.getUsesOccurrences(refLink);
		// The array is sized from qR.size() and filled in iteration order.
		PartUsesOccurrence[] usesOccurrence = new PartUsesOccurrence[qR.size()];
		int i = 0;
		while (qR.hasMoreElements()) {
			PartUsesOccurrence occur = (PartUsesOccurrence) qR.nextElement();
			usesOccurrence[i] = occur;
			i++;
		}
		return usesOccurrence;
	}

	/** Extra Processing if needed. */
	protected boolean doPostDuplicateExtraProcessing(RevisionControlled[] oldCis, RevisionControlled[] newCis, TypeInstance[] tis, NCServerHolder ncServerHolder,
			WTPrincipal p, DuplicateWithConfigSpecCommonCommand command) throws WTException, WTPropertyVetoException {

		// The default accepts every duplicate. An override returning false makes doExecution roll
		// back the whole batch, and one throwing reaches the caller as a CommandException.
		return true;
	}
}
