package hms.tasks;

import hms.ErrorProcessor;
import hms.core.BasinFiles;
import hms.core.gis.BasinProcessor;
import hms.core.gis.FeatureUpdater;
import hms.model.basin.BasinElement4;
import hms.model.basin.BasinLinks;
import hms.model.basin.Basin;
import hms.model.basin.BasinModel;
import hms.model.basin.ConnectionLink;
import hms.model.basin.Diversion;
import hms.model.basin.Reach;
import hms.model.basin.Reservoir;
import hms.model.basin.kwave.BasinChannel;
import hms.model.basin.reach.ReachIndex;
import hms.model.data.ModelRegistry;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.gdal.ogr.Feature;
import org.gdal.ogr.Geometry;
import hec.heclib.util.HecDouble;

/**
 * Task to merge two subbasin or two reach elements of a basin model into a single element.
 */
public class MergeElementsTask implements Callable {
	/** Logger for classes messages */
	private static Logger logger = Logger.getLogger(MergeElementsTask.class.getName());
	
	/** The basin model for the operation */
	private BasinModel basin;
	
	
	/** List of basin elements to merge, list must contain two elements */
	private BasinElement4[] elements;
	
	
	/**
	 * Constructor
	 * 
	 * @param basin The basin model
	 * @param elements List of two elements to merge together.
	 */
	public MergeElementsTask(BasinModel basin, BasinElement4[] elements) {
		this.basin = basin;
		this.elements = elements;
	}
	
	
	/**
	 * Runs the merge operation
	 * 
	 * @return <code>Integer</code> status of run
	 */
	public Integer execute() throws Exception {
		try {
			if (basin == null) {
				basin = ModelRegistry.getSelectedBasin();
			}
			if (basin == null) {
				return new Integer(-1);
			}
			// Exactly two elements of a basin whose elements are not locked are required;
			// anything else returns -1 before the model is opened for editing.
			if (elements == null || elements.length != 2 || basin.getBasinModel().getLockSettings().isElementsLocked()) {
				return new Integer(-1);
			}
			
			
			// Start the merge process
			BasinFiles elementSet = null;
			
			Basin basinModel = basin.getBasinModel();
			// Opened in this order and closed in reverse in the finally block, which also releases
			// the proxy and queues the refresh even when the merge throws.
			basinModel.getTerrainData().beginUpdate();
			basinModel.suspendEvents();
			basinModel.getDelineation().beginEdit();
			try {
				// Link direction: 1 if the second element depends on the first, 0 if the first
				// depends on the second, -1 if the elements are not linked
				int moveDirection = -1;
				// Only the pair is passed to getDependents. If neither depends on the other,
				// moveDirection stays -1 and the pair is handled as unlinked.
				ArrayList<BasinElement4> pair = new ArrayList<BasinElement4>(Arrays.asList(elements[0], elements[1]));
				if (BasinLinks.getDependents(pair, elements[0]).contains(elements[1])) {
					moveDirection = 1;
				} else if (BasinLinks.getDependents(pair, elements[1]).contains(elements[0])) {
					moveDirection = 0;
				}
				
				
				// Do merge of feature geometries
				BasinProcessor processor = new BasinProcessor();
				processor.setBasinModel(basinModel);
				// A null merged feature skips every change below, and execute still returns 0.
				Feature mergedFeature = processor.mergeFeatures(elements);
				
				Feature attributeFeature = null;
				if (mergedFeature != null) {
					// The first element's type picks the branch; a pair of any other type changes
					// nothing.
					ElementType elementType = elements[0].getElementType();	
					
					// Process the new element
					String elementName = mergedFeature.GetFieldAsString("name");
					if (elementType.equals(ElementType.SUBBASIN)) {
						// Persist changes
						if (moveDirection == 1) {
							// Second depends on first: the second's outlet point is removed, the
							// first is kept under the merged name and the second is deleted.
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN_OUTLET_POINT, elements[1].getName());
							
							// Candidates are collected before replaceElement and deleteElements
							// change the element model they walk; the reaches among them lose their features.
							List<String> headAndExcludedMerges = findMergeCandidates(basinModel, elements[1].getName(), elements[0].getName());
							headAndExcludedMerges.forEach(name -> BasinFiles.deleteFeature(basinModel, ElementType.REACH, name));
							
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[0].getName());
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[1].getName());
							BasinFiles.addFeature(basinModel, ElementType.SUBBASIN, mergedFeature);
							
							basinModel.replaceElement(elements[0], elementName);
							headAndExcludedMerges.add(elements[1].getName());
							basinModel.deleteElements(headAndExcludedMerges);
						} else if (moveDirection == 0) {
							// Same as the branch above with the roles of the two elements swapped.
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN_OUTLET_POINT, elements[0].getName());
							
							List<String> headAndExcludedMerges = findMergeCandidates(basinModel, elements[0].getName(), elements[1].getName());
							headAndExcludedMerges.forEach(name -> BasinFiles.deleteFeature(basinModel, ElementType.REACH, name));
							
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[0].getName());
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[1].getName());
							BasinFiles.addFeature(basinModel, ElementType.SUBBASIN, mergedFeature);
							
							basinModel.replaceElement(elements[1], elementName);
							headAndExcludedMerges.add(elements[0].getName());
							basinModel.deleteElements(headAndExcludedMerges);
						} else {
							// Unlinked: the first element's outlet point and reach are renamed to
							// the merged name, the second element takes that name, and the first
							// is deleted.
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[0].getName());
							BasinFiles.deleteFeature(basinModel, ElementType.SUBBASIN, elements[1].getName());
							BasinFiles.addFeature(basinModel, ElementType.SUBBASIN, mergedFeature);
							BasinFiles.renameFeature(basinModel, ElementType.SUBBASIN_OUTLET_POINT, elements[0].getName(), elementName);
							BasinFiles.renameFeature(basinModel, ElementType.REACH, elements[0].getName(), elementName);
							
							basinModel.replaceElement(elements[1], elementName);
							List<String> headAndExcludedMerges = new ArrayList<String>();
							headAndExcludedMerges.add(elements[0].getName());
							basinModel.deleteElements(headAndExcludedMerges);
						}
						
						// Looked up by name because the kept element now lives under elementName.
						BasinElement4 mergedElement = basinModel.getElement(elementName);
						// The kept element's Structured cells were cut from its old outline: dropped, the
						// discretization table's Apply cuts them again from the merged one.
						BasinFiles.deleteFeature(basinModel, "discretization", "subbasin", elementName);
						
						
						// Update attributes
						attributeFeature = BasinFiles.getFeature(basinModel, mergedElement);
						FeatureUpdater.updateAttributes(mergedElement, attributeFeature, true);
						
						//Update element references
						FeatureUpdater.updateReferences(mergedElement, attributeFeature);
						
						// Update Centroid
						Double centroidX = attributeFeature.GetFieldAsDouble("centroid_x");
						Double centroidY = attributeFeature.GetFieldAsDouble("centroid_y");
						// The merged feature's centroid fields become the element location.
						mergedElement.getModel().setLocation(centroidX.doubleValue(), centroidY.doubleValue());
					} else if (elementType.equals(ElementType.REACH)) {
						// Handle Reaches
						// GIS Output Features
						BasinFiles.deleteFeature(basinModel, ElementType.REACH, elements[0].getName());
						// Both reach features are replaced by the merged geometry before the
						// element model changes.
						BasinFiles.deleteFeature(basinModel, ElementType.REACH, elements[1].getName());
						BasinFiles.addFeature(basinModel, ElementType.REACH, mergedFeature);
						
						// Flowpath attribute table
						if (moveDirection == 1) {
							// Update all of the upstream elements of the destination element
							// Inputs are copied before deleteElements so they can be relinked to
							// the merged element afterwards.
							List<ConnectionLink> inputLinks = new ArrayList<ConnectionLink>(elements[1].getInputs());
							
							for (ConnectionLink inputLink : inputLinks) {
								elements[1].unlink(inputLink.getSource());
							}
							
							
							// Merge destination element
							basinModel.replaceElement(elements[0], elementName);
							
							// Punch out FlowDirectionTable list
							List<String> headAndExcludedMerges = new ArrayList<String>();
							headAndExcludedMerges.add(elements[1].getName());
							
							try {
								// A junction between the pair is also removed, but only when this
								// element is its single input and it flows straight into the kept
								// element.
								if (elements[1].getDownstreamBasinElement().equals(elements[0]) == false) {
									BasinElement4 outletElement = elements[1].getDownstreamBasinElement();
									
									if (outletElement.getElementType().equals(ElementType.JUNCTION) && outletElement.getDownstreamBasinElement().equals(elements[0]) &&  outletElement.getInputs().size() == 1) {
										headAndExcludedMerges.add(outletElement.getName());
									}
								}
							} catch (NullPointerException ne) {
								// A missing downstream element throws NullPointerException; it is
								// logged and the merge continues without removing a junction.
								logger.log(Level.SEVERE, ne, ne::getMessage);
							}
							basinModel.deleteElements(headAndExcludedMerges);
							
							
							// Use the merged element to relink this set of elements
							relinkInputs(inputLinks, basinModel.getElement(elementName));
						} else if (moveDirection == 0) {
							// Update all of the upstream elements of the destination element
							// Same as the branch above with the two elements swapped.
							List<ConnectionLink> inputLinks = new ArrayList<ConnectionLink>(elements[0].getInputs());
							
							for (ConnectionLink inputLink : inputLinks) {
								elements[0].unlink(inputLink.getSource());
							}
							
							
							// Merge destination element
							basinModel.replaceElement(elements[1], elementName);
							
							// Punch out FlowDirectionTable list
							List<String> headAndExcludedMerges = new ArrayList<String>();
							headAndExcludedMerges.add(elements[0].getName());
							
							try {
								if (elements[0].getDownstreamBasinElement().equals(elements[1]) == false) {
									BasinElement4 outletElement = elements[0].getDownstreamBasinElement();
									
									if (outletElement.getElementType().equals(ElementType.JUNCTION) && outletElement.getDownstreamBasinElement().equals(elements[1]) && outletElement.getInputs().size() == 1) {
										headAndExcludedMerges.add(outletElement.getName());
									}
								}
							} catch (NullPointerException ne) {
								logger.log(Level.SEVERE, ne, ne::getMessage);
							}
							
							basinModel.deleteElements(headAndExcludedMerges);
							
							
							// Use the merged element to relink this set of upstream elements
							relinkInputs(inputLinks, basinModel.getElement(elementName));
						}
						
						
						// Update the start and end points of the merged element
						BasinElement4 mergedElement = basinModel.getElement(elementName);
						Feature fc = BasinFiles.getFeature(basinModel, mergedElement);
						Geometry geometry = fc.GetGeometryRef();
						// The first vertex becomes the location and the last the end location; for
						// a two-point line these are points[0] and points[1].
						double[][] points = geometry.GetPoints();
						
						// Upstream point
						double x1 = points[0][0];
						double y1 = points[0][1];
						mergedElement.getModel().setLocation(x1, y1);
						
						// Downstream point
						double x2 = points[points.length - 1][0];
						double y2 = points[points.length - 1][1];
						mergedElement.getModel().setEndLocation(x2, y2);
					}
				} else if (elements[0].getElementType().equals(ElementType.SUBBASIN)
						&& elements[1].getElementType().equals(ElementType.SUBBASIN)) {
					// Subbasins with no features (drawn on the map): the element kept as above
					// takes the other's area too, and the other is deleted.
					BasinElement4 kept = moveDirection == 1 ? elements[0] : elements[1];
					BasinElement4 gone = kept == elements[0] ? elements[1] : elements[0];
					double area = 0.0;
					for (BasinElement4 element : elements) {
						if (element.getArea().getHecValue().isDefined()) {
							area += element.getArea().getHecValue().value();
						}
					}
					kept.setArea(String.valueOf(area));
					basinModel.deleteElements(new ArrayList<String>(List.of(gone.getName())));
				} else if (elements[0].getElementType().equals(ElementType.REACH)
						&& elements[1].getElementType().equals(ElementType.REACH) && moveDirection != -1) {
					// Reaches with no features (drawn on the map): the downstream one is kept as
					// above and runs from the upstream one's start, with both lengths where its
					// route has a channel; the upstream one's inputs link to it (see relinkInputs).
					BasinElement4 kept = moveDirection == 1 ? elements[0] : elements[1];
					BasinElement4 gone = kept == elements[0] ? elements[1] : elements[0];
					List<ConnectionLink> inputLinks = new ArrayList<ConnectionLink>(gone.getInputs());
					List<String> headAndExcludedMerges = new ArrayList<String>(List.of(gone.getName()));
					BasinElement4 outletElement = gone.getDownstreamBasinElement();
					if (outletElement != kept && outletElement.getElementType().equals(ElementType.JUNCTION)
							&& outletElement.getInputs().size() == 1) {
						headAndExcludedMerges.add(outletElement.getName());
					}
					BasinChannel channel = ((Reach) kept).getRoute().getBasinChannel();
					BasinChannel goneChannel = ((Reach) gone).getRoute().getBasinChannel();
					if (channel != null && goneChannel != null && channel.getLengthValue().isDefined()
							&& goneChannel.getLengthValue().isDefined()) {
						channel.setLength(new HecDouble(channel.getLengthValue().doubleValue()
								+ goneChannel.getLengthValue().doubleValue()));
					}
					kept.getModel().setUpstreamPoint(gone.getModel().getUpstreamX(), gone.getModel().getUpstreamY());
					basinModel.deleteElements(headAndExcludedMerges);
					relinkInputs(inputLinks, kept);
				}
			
			} finally {
				basinModel.getDelineation().endEdit();
				basinModel.getDelineation().save();
				basinModel.resumeEvents();
				basinModel.getTerrainData().endUpdate();
				basin.release();
				
				// Queued from the finally block, so the map is refreshed even after a failed
				// merge.
				SwingUtilities.invokeLater(new MergeRefreshTask(this));
			}
			
			return new Integer(0);
		} catch (Throwable t) {
			ErrorProcessor.notifyError(t);
		}
		
		return new Integer(-1);
	}
	
	
	/**
	 * Links the removed element's inputs to the merged element: a diversion's divert link and a
	 * reservoir's auxiliary outflow go to it as such, as the split tool moves them.
	 */
	private static void relinkInputs(List<ConnectionLink> inputLinks, BasinElement4 merged) {
		for (ConnectionLink inputLink : inputLinks) {
			BasinElement4 input = inputLink.getSource().getCell();
			if (!inputLink.isAuxiliary()) {
				input.linkTo(merged, false);
			} else if (input instanceof Diversion diversion) {
				diversion.connectTo(merged, false);
			} else if (input instanceof Reservoir reservoir) {
				reservoir.addAuxiliaryFlow(merged, false);
			}
		}
	}
	
	
	/**
	 * Finds the list of all SubBasin or Reach models that should be deleted after the merge operation.
	 * 
	 * @param basinModel The basin model we are working on.
	 * @param head Name of the head element; if its reach has any elements, nothing is returned.
	 * @param mergeDest Name of the element whose reach elements are checked.
	 * 
	 * @return <code>List<String></code> of elements that need to be deleted.
	 */
	private List<String> findMergeCandidates(Basin basinModel, String head, String mergeDest) {
		List<String> result = new ArrayList<String>();
		ReachIndex reach = basinModel.getReachIndex();
		
		// If the head's reach holds any elements, an empty list is returned and the caller deletes
		// only the merged-away element.
		try {
			// Reach elements
			if (ReachIndex.getElements(reach.findReach(head)).size() > 0) {
				return result;
			}
			
			List<String> parts = ReachIndex.getElements(reach.findReach(mergeDest));
			for (String node : parts) {
				BasinElement4 testElement = basinModel.getElement(node);
				
				if (testElement == null) {
					// Element doesn't exists in the element model, skip
					continue;
				}
				
				// A node is a candidate when it has no inputs, when no subbasin other than head
				// lies upstream of it, or when it is a reach fed only by reaches.
				if (testElement.getInputs().size() == 0) {
					result.add(node);
					continue;
				} else if (hasOtherOutlet(testElement, head) == false) {
					result.add(node);
					continue;
				}
				
				// Find leaf reaches
				if (isLeafReach(testElement)) {
					result.add(node);
				}
			}
		} finally {
			// Released on every path, including the early return.
			reach.release();
		}
		
		return result;
	}
	
	
	/**
	 * Finds whether the element, or any element upstream of it, is a subbasin other than the merge candidate.
	 * 
	 * @param element The basin element to test
	 * @param mergeCandidate The name of the merge candidate
	 * 
	 * @return True if such a subbasin is found, false if not
	 */
	private boolean hasOtherOutlet(BasinElement4 element, String mergeCandidate) {
		boolean result = false;
		
		// The element itself counts; names are compared with the default StringComparators rule.
		if (element.getElementType().equals(ElementType.SUBBASIN) && DataComparators.getDefault().equals(element.getName(), mergeCandidate) == false) {
			return true;
		}
		
		for (ConnectionLink link : (List<ConnectionLink>) element.getInputs()) {
			// Depth-first over the inputs; stops at the first such subbasin found.
			result = hasOtherOutlet(link.getSource().getCell(), mergeCandidate);
			
			if (result) {
				break;
			}
		}
		
		return result;
	}
	
	
	/**
	 * Checks the element to see if it is a reach whose upstream elements are all reaches as well.
	 * 
	 * @param element The element to test
	 * 
	 * @return True if the element is a leaf reach, false if not
	 */
	private boolean isLeafReach(BasinElement4 element) {
		if (element.getElementType().equals(ElementType.REACH) == false) {
			// Not a reach element
			return false;
		}
		
		
		// A reach with no inputs is a leaf. Reach A fed by reach B, which has no inputs, is a
		// leaf; A fed by a junction is not.
		boolean result = true;
		
		for (ConnectionLink link : (List<ConnectionLink>) element.getInputs()) {
			result = isLeafReach(link.getSource().getCell());
			
			if (result == false) {
				break;
			}
		}
		
		return result;
	}


	@Override
	public Object call() throws Exception {
		return execute();
	}
}
