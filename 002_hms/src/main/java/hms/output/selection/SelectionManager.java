package hms.output.selection;

import hms.geometry.GeometryModel;
import hms.io.ControlDurations;
import hms.util.PropertyEntry;
import hms.model.ModelElement;
import hms.model.basin.BasinElement4;
import hms.model.basin.Basin;
import hms.model.basin.Subbasin2;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.mesh.TwoDConnection;
import hms.model.basin.mesh.TwoDModel;
import hms.model.data.DataCategory;
import hms.model.data.ModelRegistry;
import hms.model.data.HmsTimeSeries;
import hms.model.data.SeriesKind;
import hms.model.data.SeriesTag;
import hms.model.element.DataSelection;
import hms.model.element.ElementType;
import hms.model.element.SaveOption;
import hms.model.met.MetModel;
import hms.model.met.MetProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;

/**
 * Caches, per element name, which series are selected for output and the label stored with each.
 * Entries come from parsed results blocks or putEntry, or are built from the basin model the first
 * time a name is checked.
 */
public class SelectionManager {

    private final DataSelection simulation;
    private SaveOption mode = SaveOption.ALL;
    private final Map elementMap = new HashMap();    



    public SelectionManager(DataSelection simulation){
        this.simulation = simulation;
    }

    public SelectionManager(SelectionManager sm){
        this.simulation = sm.simulation;
        for(Iterator keyIt = sm.elementMap.keySet().iterator(); keyIt.hasNext();){
            String key = (String)keyIt.next();
            ElementSelection es = (ElementSelection)sm.elementMap.get(key);
            elementMap.put(key, new ElementSelection(es));
        }
    }    
    
    /**
     * Under ALL every series is included. Under SELECTED the per-element cache decides. Any other
     * mode includes only flow-type series, which needs a non-null tag.
     */
    public boolean shouldInclude(String elementName, 
                                 SeriesTag tag, 
                                 int control, 
                                 SaveOption option){
        boolean rv = false;
        
        switch(option){
                case ALL -> rv = true;
                case SELECTED -> 
                        rv = checkSelection(elementName, tag, control, option);
                default -> rv = SeriesTypes.isFlowType(tag.getKind());
        }
        return rv;
    }
     
    /**
     Given an HMS element name and Time series tag, check to see if it is collected in the selection.
     */
    public boolean checkSelection(String elementName,  SeriesTag tag, int control, SaveOption option){
        boolean rv = false;        
        
        // The built selection is stored under the name that was asked for. This can differ from
        // the element's own name when findElement had to strip suffixes to find it.
        ElementSelection es = (ElementSelection)elementMap.get(elementName);
        if(es == null){
            //need to build the entry for this element... search for the element and build the parent record if one is found
            Basin bm = null;
            try{
                bm =  ModelRegistry.getInstance().getBasinProxy(this.simulation.getBasinKey()).getBasinModel();
                // With no basin model, an empty selection is cached, so every tag for this name is
                // excluded from then on.
                if(bm == null){ //don't use the selection if no basin model loaded
                    es = new ElementSelection(elementName);                
                    elementMap.put(elementName, es);
                } else {
                    ModelElement bet = findElement(elementName, bm);
                    if(bet != null){
                        // An alias can resolve to an element already cached under its own name.
                        // That selection is reused and also stored under the alias, so both names
                        // share one object.
                        if(elementMap.containsKey(bet.getElementName())){
                            es = (ElementSelection)elementMap.get(bet.getElementName());
                        } else {                    
                            es = buildElementCache(bet, option, control);
                        }                    
                    }
                }
            } finally {
                // The proxy is released only when it returned a model.
                if(bm != null) ModelRegistry.getInstance().getBasinProxy(simulation.getBasinKey()).release();
            }
            elementMap.put(elementName, es);
        }

        if(es != null)  rv = es.hasEntry(tag);

        return rv;        
    }
    
    /**
     * Resolution order: exact name, then a mesh reach by short name, then trailing "(Gage:" parts
     * removed, then trailing "-" parts removed one at a time. For example, "A-B-C" tries "A-B-C",
     * then "A-B", then "A".
     */
    private ModelElement findElement(String elementName, Basin bm){

        ModelElement bet = bm.getElement(elementName);
        if(bet == null){
            String searchName = elementName;
            bet = findReachByName(elementName, bm);

            // Cuts at the last "(Gage:". For example, "R1(Gage:G1)" is retried as "R1".
            while (bet == null && searchName.contains("(Gage:")){
                //remove the Gage(xxx) nomenclature from the search name
                searchName = searchName.substring(0, searchName.lastIndexOf("(Gage:"));
                bet = bm.getElement(searchName);
            }
                    
            //look for an element with the search name
            while(bet == null && searchName.contains("-")){
                searchName = searchName.substring(0, searchName.lastIndexOf("-"));
                bet = bm.getElement(searchName);
            }
        }
        
        return bet;        
    }

    /**  
     * Search the hydraulic elements of all subbasins to find one that has a short element name equal to the
     * passed in elementName.  Return a reference to the element if found; else return null.  It's possible
     * that more than one element will have the same elementName. Since it doesn't really matter which one,
     * any match is returned.
     * 
     * @param elementName the reach element name excluding parents to search for
     * @param bm The basin model to search.
     * 
     * @return A reference to the found reach on success; otherwise null.
     */
    private ModelElement findReachByName(String elementName, Basin bm){
        // Every subbasin is scanned, and only the inner loop stops on a match. A match in a later
        // subbasin therefore replaces one found in an earlier subbasin.
        TwoDConnection reach = null;
        BasinElement4 bet;
        Subbasin2 sb;


        Iterator sit = bm.getElementsByType(ElementType.SUBBASIN).iterator();
        while(sit.hasNext()){
            bet = (BasinElement4)sit.next();
            sb = (Subbasin2)bet;

            List lst = getHydraulicElements(sb);
            Iterator lit = lst.iterator();
            while(lit.hasNext()){
                TwoDConnection curReach = (TwoDConnection)lit.next();
                if(elementName.equals(curReach.getElementName())){
                    reach = curReach;
                    break;
                }
            }

        }

        return reach;
    }

    /**
     * Retrieves the list of reach elements from the geometry of the passed in subbasin2. 
     * Returns an empty list if the subbasin does not use the 2D diffusion wave transform
     * or the geometry object does not exist.
     * @param sb 
     * @return 
     */
    public List getHydraulicElements(Subbasin2 sb){
        List rv = new ArrayList();

            // Only 2D diffusion-wave subbasins are cast to TwoDModel. Other transforms, and a
            // missing mesh, yield an empty list.
            if (sb.getTransformMethod().equals(TransformMethod.TWO_D_DIFFUSION_WAVE)) {
                GeometryModel tdg = ((TwoDModel) sb.getModelInstance()).getMesh();
                if (tdg != null) {
                    rv.addAll(tdg.getBasinElements().values());
                }
            }

        return rv;
    }  

    /**
    Collect all of the selectable entries for the passed in element based on its time series
    and the global save option.  Flow type time series will always be collected regardless of
    save option.
     @param mel Is either a subbasin or reach; not a junction
     @param option
     @return the selection built for the element
     */
    private ElementSelection buildElementCache(ModelElement mel, SaveOption option, int control){

            // Flow-type series are always cached. Other series are cached only when
            // allOutputEnabled(option) holds.
            ElementSelection es = new ElementSelection(mel.getElementName());
            MetProxy mp = null;
            
            //before computing, make sure the subbasin element is using the correct MET model
            if((mel instanceof Subbasin2) ){
                // The subbasin is pointed at the simulation's met model before its series are
                // read, replacing any other met model. A proxy fetched here is released once the
                // series have been collected.
                Subbasin2 sb = (Subbasin2)mel;
                MetModel mm = sb.getMet();
                String myMetName = simulation.getMetKey();
                if((mm == null) || (mm.getName().equals(myMetName) == false)){
                    mp = ModelRegistry.getInstance().getMetProxy(myMetName);
                    sb.setMetModel(mp.getModel());
                }

                //check all of the reaches inside
                getHydraulicElements(sb).forEach((Object element) -> {
                    TwoDConnection reach = (TwoDConnection)element;
                    reach.getTimeSeriesData().forEach((Object o) -> {
                        SeriesTag tag = (SeriesTag)o;
                        // The result is discarded. Under SELECTED mode, the call caches a
                        // selection for each mesh reach under the reach's name.
                        shouldInclude(reach.getElementName(),tag,control, option);
                    });
                });

            }

            //check all of the series in the element
            for(Iterator it =  getSeriesOf(mel).iterator(); it.hasNext();){

                //add this record to the cache
                SeriesTag tmpTs = (SeriesTag)it.next();

                // The label comes from the control passed in. When that gives "Unknown", the
                // simulation's own control code is used instead, if the simulation has a control.
                String value = ControlDurations.toLabel(control);
                if("Unknown".equals(value)){
                    var simCont = simulation.getControl();
                    if(simCont != null) value = ControlDurations.toLabel(simCont.getCode());
                }
                
                //add all the series if not unselected; else add only flow series.
                if(allOutputEnabled(option) || SeriesTypes.isFlowType(tmpTs.getKind())){
                    es.mergeEntry(new SeriesEntry(tmpTs, value));
                }
                
            }

            // Only a met proxy fetched above is released. When the subbasin already used the right
            // met model, none was fetched.
            Optional.ofNullable(mp).ifPresent(MetProxy::release);

            return es;

    }

    /**
     * Get a list of time series present in the model element objects
     * @param mel
     * @return a list of time series data objects
     */
    private List getSeriesOf(ModelElement mel){
        // For basin elements, the tags are combined with the tags of stored series, skipping equal
        // tags. 2D connections contribute their time-series data as is. Other element types give
        // an empty list.
        List rv = new ArrayList();

        if (mel instanceof BasinElement4) {
            BasinElement4 be = (BasinElement4) mel;
            rv.addAll(be.getDataTypesOf(DataCategory.ALL));
            for (HmsTimeSeries series : (List<HmsTimeSeries>) be.getSeriesOf(DataCategory.ALL)) {
                SeriesTag tag = series.getTag();
                if (!rv.contains(tag)) {
                    rv.add(tag);
                }
            }

        } else if(mel instanceof TwoDConnection){
            rv.addAll(((TwoDConnection)mel).getTimeSeriesData());
        }

        return rv;
    }

    /**
     * Determines if all output is enabled and the passed in SaveOption is ALL
     * 
     * @param option
     * @return 
     */
    public static boolean allOutputEnabled(SaveOption option){
        // Both conditions must hold: output enabled globally and an option of exactly ALL.
        return (ModelRegistry.getOptions().isOutputEnabled() && SaveOption.ALL.equals(option));
    } 

    public String lookupValue(String key, SeriesTag tag){
        String value = null;
        ElementSelection es = (ElementSelection)elementMap.get(key);
        if(es != null){
            value = es.valueFor(tag);
        }           
        return value;                
    }  
    
    /**
     * An unknown key gets a new empty selection first. For an existing tag, the merge overwrites
     * only its value.
     */
    public void putEntry(String key, SeriesEntry entry){
        ((ElementSelection)elementMap.computeIfAbsent(key, (Function<String, ElementSelection>) ElementSelection::new)).mergeEntry(entry);        
    }
     
    /**
     * Analysis points are read first, in a separate pass over the same list. Both passes skip
     * records already marked processed, so each record is consumed by at most one pass.
     */
    public void loadResults(List pdl, int ctrlCode, String metName, String basinName, SaveOption option){
            loadAnalysisPoints(pdl);

            ElementSelection es = null;
            PropertyEntry record = null;
            String curElementName = null;
            
            boolean isActive = false; //specifies if the current location is in the TimeSeriesResultsManager block
            boolean active = false; //specifies if the current location is in an element record block


            //Look for the series block to start parsing.
            //Parse elements and their data selections one at a time.
            for(Iterator pdlIt = pdl.iterator();pdlIt.hasNext();){

                record = (PropertyEntry)pdlIt.next();

                //only interested in non-processed records
                if(record.processed) continue;

                // Within an element block only ElementStart and ElementEnd are recognised. Every
                // other record, even TimeSeriesResultsManagerEnd, is parsed as an entry from its
                // name, in the form "KIND,location,value". An ElementEnd replaces any selection
                // already cached under that name, including one made from an analysis point.
                if(record.name.equalsIgnoreCase("TimeSeriesResultsManagerStart")){

                    isActive = true;
                    record.processed = true;
                    continue;

                } else if((isActive == true) && record.name.equalsIgnoreCase("ElementStart")){
                    curElementName = record.value;
                    es = new ElementSelection(curElementName);
                    active = true;
                    record.processed = true;
                    continue;

                } else if((active == true) && record.name.equalsIgnoreCase("ElementEnd")){
                    if(curElementName != null){
                        elementMap.put(curElementName, es);
                    }
                    curElementName = null;
                    es = null;
                    active = false;
                    record.processed = true;
                    continue;
                } else if(active == true){
                    //add this entry; if it is in the correct format
                    es.addParsedEntry(record.name);
                    record.processed = true;
                    continue;
                } else if(record.name.equalsIgnoreCase("TimeSeriesResultsManagerEnd")){
                    isActive = false;
                    record.processed = true;
                }
            }

    }

    /**
     * The save option is ignored in this method
     * @param pdl 
     */
    private void loadAnalysisPoints( List pdl){
        // Each AnalysisPoint to EndAnalysisPoint block gives one selection holding a single
        // series, valued "Unknown". Only the last known TimeSeriesType in the block is kept. A
        // block with no known kind adds nothing. A later block with the same name replaces the
        // earlier one. Records with other names are left unprocessed for loadResults.
        PropertyEntry record;
        String curElementName = null;
        SeriesTag curIncidental = null;

        //now read in all of the analysis points... there may be more than one
        for(Iterator pdlIt = pdl.iterator();pdlIt.hasNext();){
            record = (PropertyEntry)pdlIt.next();

            //only interested in non-processed records
            if(record.processed) continue;
            if(record.name.equalsIgnoreCase("AnalysisPoint")){
                curElementName = record.value;
                record.processed = true;                
                continue;
            } else if(record.name.equalsIgnoreCase("EndAnalysisPoint")){
                //add to the cache
                if((curIncidental != null) && (curElementName != null)){
                    //add it to the cache
                    ElementSelection tmpElement = new ElementSelection(curElementName);
                    SeriesEntry tmpRecord = new SeriesEntry(curIncidental,"Unknown");
                    tmpElement.mergeEntry(tmpRecord);
                    elementMap.put(curElementName, tmpElement);
                }
                curElementName = null;
                curIncidental = null;
                record.processed = true;
                continue;
            } else if(record.name.equalsIgnoreCase("TimeSeriesType")){
                SeriesKind knd = SeriesKind.fromName(record.value);
                if(knd != SeriesKind.UNKNOWN){
                    curIncidental = SeriesTag.fromKind(knd);
                }
                record.processed = true;
                continue;
            }
        }
    }
}
