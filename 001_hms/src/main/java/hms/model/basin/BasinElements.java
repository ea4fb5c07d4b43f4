/*
 * Static helpers that work over lists of basin elements: filtering by type, collecting the
 * distinct methods used by BasinLink or ReachElement entries, counting the parameter sets held for
 * chosen methods, testing subbasin flags and activity, and following connections between elements.
 * Every method reads only the list it is given and returns a new list, a count or a flag, leaving
 * the input as it was. Each getX collector pairs with a package-private containsX helper that
 * keeps entries distinct by equals. The counting methods cast every entry without checking, so
 * callers must pass lists that hold only the matching element kind.
 */
package hms.model.basin;

import hms.model.basin.baseflow.BaseflowMethod;
import hms.model.basin.interception.GriddingMode;
import hms.model.basin.canopy.MethodParameters;
import hms.model.basin.mesh.TransformMethod;
import hms.model.basin.lossgain.ChannelLossGainComponent;
import hms.model.basin.greenampt.LossRateMethod;
import hms.model.basin.greenampt.LossMethodType;
import hms.model.basin.nameindex.NameIndex;
import hms.model.basin.sediment.SedimentRouteMethod;
import hms.model.basin.erosion.ErosionMethod;
import hms.model.basin.surface.SurfaceMethod;
import hms.model.basin.surface.SurfaceParameters;
import hms.model.data.DataComparators;
import hms.model.element.ElementType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.stream.Collectors;

public class BasinElements
{
	/**
	 * Return a new list that contains all basin elements of the specified type.
	 */
	public static List<BasinElement4> filterByType(List<BasinElement4> elements, ElementType type)
	{
		// A null input gives an empty list rather than null, so callers can iterate the result
		// without a null check.
		List<BasinElement4> filtered = new Vector<BasinElement4>();
		if (elements != null)
		{
			Iterator<BasinElement4> iter = elements.iterator();
			while (iter.hasNext())
			{
				BasinElement4 be = iter.next();
				// Matching uses equals on the element type, and matching elements keep their input
				// order.
				if (be.getType().equals(type))
					filtered.add(be);
			}
		}
		return (filtered);
	}
	
	/*
	 * Get the distinct loss rates of the subbasins in the list
	 */
	public static List<LossMethodType> getLossRates(List<BasinElement4> basinElements)
	{
		// Only BasinLink instances contribute; other element kinds are skipped. A linear scan
		// keeps entries distinct in first-seen order, so rates A, B, A yield [A, B].
		List<LossMethodType> rates = new ArrayList<LossMethodType>(5);

		basinElements.stream().filter(Subbasin2.class::isInstance)
			.map(Subbasin2.class::cast)
			.forEach(b -> 
			{
				if (!containsLossRate(rates, b.getLossRateMethod()))
					rates.add(b.getLossRateMethod());
			});
		
		return(rates);
	}
	
	/**
	 * Return true if a particular list of loss rates contains a particular one.
	 */
	static boolean containsLossRate(List<LossMethodType> list, LossMethodType rate)
	{
		// Stops at the first equal entry; an empty list returns false.
		boolean found = false;
		for (int i = 0; !found && i < list.size(); i++)
		{
			LossMethodType test = list.get(i);
			if (test.equals(rate))
				found = true;
		}
		return (found);
	}
	
	/*
	 * Get the distinct transforms of the subbasins in the list
	 */
	public static List<TransformMethod> getTransforms(List<BasinElement4> basinElements)
	{
		// Same first-seen distinct collection as getLossRates, but over each BasinLink's
		// transform.
		List<TransformMethod> transforms = new ArrayList<TransformMethod>(5);
		
		basinElements.stream().filter(Subbasin2.class::isInstance)
			.map(Subbasin2.class::cast)
			.forEach(b -> 
			{
				if (!containsTransform(transforms, b.getTransform()))
					transforms.add(b.getTransform());
			});

		return(transforms);
	}
	
	/**
	 * Return true if a particular list of transforms contains a particular one.
	 */
	static boolean containsTransform(List<TransformMethod> list, TransformMethod transform)
	{
		boolean found = false;
		for (int i = 0; !found && i < list.size(); i++)
		{
			TransformMethod test = list.get(i);
			if (test.equals(transform))
				found = true;
		}
		return(found);
	}
	
	/*
	 * Get the distinct baseflow methods of the subbasins in the list
	 */
	public static List<BaseflowMethod> getBaseflowMethods(List<BasinElement4> basinElements)
	{
		// Collects each BasinLink's baseflow method in first-seen order, using containsBaseflow
		// for the equality test.
		List<BaseflowMethod> baseflows = new ArrayList<BaseflowMethod>(5);

		basinElements.stream().filter(Subbasin2.class::isInstance)
			.map(Subbasin2.class::cast)
			.forEach(b ->
			{
				if (!containsBaseflow(baseflows, b.getBaseflowMethod()))
					baseflows.add(b.getBaseflowMethod());
			});
		
		return(baseflows);
	}
	static boolean containsBaseflow(List<BaseflowMethod> list, BaseflowMethod baseflow)
	{
		// Linear equality search that stops at the first match; an empty list gives false.
		boolean found = false;
		for (int i = 0; !found && i < list.size(); i++)
		{
			BaseflowMethod test = list.get(i);
			if (test.equals(baseflow))
				found = true;
		}
		return(found);
	}
	
	/*
	 * Count the parameter sets found in the subbasins for the given methods.
	 */
	public static int countMethodSettings(List<BasinElement4> children, LossMethodType lossRate, TransformMethod transform, BaseflowMethod baseflow,
			GriddingMode canopyMethod, SurfaceMethod climate, ErosionMethod flowOption)
	{
		// Each requested method, meaning one that is not UNSPECIFIED, adds to the count for every
		// element whose lookup finds a set, so the total can exceed the number of elements. For
		// example, two elements that both hold sets for a chosen baseflow and a chosen transform
		// give 4.
		int count = 0;

		// Short circuit. If there's nothing to test for, don't iterate through the thing endlessly to find that out.
		if (lossRate.equals(LossMethodType.UNSPECIFIED_LOSS_RATE) && transform.equals(TransformMethod.UNSPECIFIED_TRANSFORM) && baseflow.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW)
				&& canopyMethod.equals(GriddingMode.UNSPECIFIED) && climate.equals(SurfaceMethod.UNSPECIFIED) && flowOption.equals(ErosionMethod.UNSPECIFIED))
			return count;
		
		int size = children.size();
		for (int i = 0; i < size; i++)
		{
			// Every entry is cast to Subbasin2, so the list must hold only Subbasin2 elements;
			// null entries are skipped.
			Subbasin2 bl = (Subbasin2) children.get(i);
			if (bl != null)
			{
				// compare direct item by item.
				if (!baseflow.equals(BaseflowMethod.UNSPECIFIED_BASEFLOW))
				{
					if (bl.lookup(baseflow) != null)
						count++;
				}
				if (!transform.equals(TransformMethod.UNSPECIFIED_TRANSFORM))
				{
					if (bl.lookup(transform) != null)
						count++;
				}
				if (!lossRate.equals(LossMethodType.UNSPECIFIED_LOSS_RATE))
				{
					// The loss rate, canopy and climate branches can each add two per element. The
					// second test runs only when the element's own transform is KINEMATIC_WAVE, so
					// an element with a direct set and a different transform adds 1 in this branch.
					LossRateMethod sub = bl.lookup(lossRate);
					if (sub != null)
						count++;

					// if routing is kinematic wave, then check that set too.
					if (bl.getTransform().equals(TransformMethod.KINEMATIC_WAVE))
					{
						sub = bl.findRelated(lossRate);
						if (sub != null)
							count++;
					}

					// looked up, but not counted
					if (transform.equals(TransformMethod.KINEMATIC_WAVE))
						bl.findRelated(lossRate);
				}
				if (!canopyMethod.equals(GriddingMode.UNSPECIFIED))
				{
					MethodParameters m = bl.lookup(canopyMethod);
					if (m != null)
						count++;
					// if routing is kinematic wave, then check that set too.
					if (bl.getTransform().equals(TransformMethod.KINEMATIC_WAVE))
					{
						m = bl.findRelated(canopyMethod);
						if (m != null)
							count++;
					}
					// looked up, but not counted
					if (transform.equals(TransformMethod.KINEMATIC_WAVE))
						bl.findRelated(canopyMethod);
				}
				if (!climate.equals(SurfaceMethod.UNSPECIFIED))
				{
					SurfaceParameters p = bl.lookup(climate);
					if (p != null)
						count++;
					// if routing is kinematic wave, then check that set too.
					if (bl.getTransform().equals(TransformMethod.KINEMATIC_WAVE))
					{
						p = bl.findRelated(climate);
						if (p != null)
							count++;
					}
					// looked up, but not counted
					if (transform.equals(TransformMethod.KINEMATIC_WAVE))
						bl.findRelated(climate);
				}
				if (!flowOption.equals(ErosionMethod.UNSPECIFIED))
				{
					if (bl.lookup(flowOption) != null)
						count++;
				}
			}
		}
		
		return (count);
	}

	public static List<RouteMethod> getRoutes(List<BasinElement4> basinElements)
	{
		// Only ReachElement instances contribute their route, kept distinct in first-seen order.
		List<RouteMethod> routes = new ArrayList<RouteMethod>(5);
		
		basinElements.stream().filter(ReachElement.class::isInstance).map(ReachElement.class::cast)
			.forEach(r ->
			{
				if (!containsRoute(routes, r.getRouteMethod()))
					routes.add(r.getRouteMethod());
			});
		
		return(routes);
	}

	/**
	 * Return true if a particular list of routes contains a particular one.
	 */
	static boolean containsRoute(List<RouteMethod> list, RouteMethod route)
	{
		// Returns at the first equals match; an empty list gives false.
		boolean found = false;
		for (int i = 0; !found && i < list.size(); i++)
		{
			RouteMethod test = list.get(i);
			if (test.equals(route))
				found = true;
		}
		return(found);
	}

	// distinct model types of the subbasins in the list
	public static List<SnowMethod> getParameterSets(List<BasinElement4> children)
	{
		// Unlike the other collectors, this relies on Stream.distinct, which uses the model types'
		// equals and hashCode and keeps first-seen order.
		List<SnowMethod> types = children.stream().filter(Subbasin2.class::isInstance)
			.map(Subbasin2.class::cast)
			.map(Subbasin2::getSnowMethod)
			.distinct()
			.collect(Collectors.toList());
		
		return (types);
	}

	public static int countRouteSettings(List<BasinElement4> collection, RouteMethod chanRoute, ChannelLossGainComponent chanLossGain, SedimentRouteMethod elemFilter)
	{
		// Same counting scheme as countMethodSettings, but for reaches. Each component that is not
		// UNSPECIFIED adds one per ReachElement whose lookup finds a set, and with all three
		// unspecified the method returns 0 without scanning.
		int count = 0;
		if (chanRoute.equals(RouteMethod.UNSPECIFIED_ROUTE) && chanLossGain.equals(ChannelLossGainComponent.UNSPECIFIED) && elemFilter.equals(SedimentRouteMethod.UNSPECIFIED))
			return (count);
		
		int size = collection.size();
		for (int i = 0; i < size; i++)
		{
			// Entries are cast to ReachElement, so the list must hold reaches only; null entries
			// are skipped.
			ReachElement re = (ReachElement) collection.get(i);
			if (re != null)
			{
				if (!chanRoute.equals(RouteMethod.UNSPECIFIED_ROUTE))
				{
					if (re.lookup(chanRoute) != null)
						count++;
				}
				if (!chanLossGain.equals(ChannelLossGainComponent.UNSPECIFIED))
				{
					if (re.lookup(chanLossGain) != null)
						count++;
				}
				if (!elemFilter.equals(SedimentRouteMethod.UNSPECIFIED))
				{
					if (re.lookup(elemFilter) != null)
						count++;
				}
			}
		}

		return (count);
	}

	public static boolean hasFlaggedSubbasin(List<BasinElement4> collection)
	{
		for (BasinElement4 be : collection)
		{
			// Only SUBBASIN entries are cast, so other element kinds may appear in the list. The
			// method returns at the first flagged subbasin.
			if (be.getType().equals(ElementType.SUBBASIN) && ((BasinLink) be).isFlagged())
				return (true);
		}
		return (false);
	}

	public static boolean hasUnflaggedSubbasin(List<BasinElement4> collection)
	{
		for (BasinElement4 be : collection)
		{
			if (be.getType().equals(ElementType.SUBBASIN))
			{
				// True as soon as any subbasin is unflagged. A list with no subbasins gives false
				// here and in hasFlaggedSubbasin, so both can be false together.
				if (!((BasinLink) be).isFlagged())
					return (true);
			}
		}
		return (false);
	}

	public static boolean hasActiveSubbasin(List<BasinElement4> collection)
	{
		// anyMatch stops at the first subbasin whose settings are active; an empty list, or one
		// without subbasins, gives false.
		return collection.stream()
				.filter(be -> be.getType().equals(ElementType.SUBBASIN))
				.map(be -> (BasinLink)be)
				.anyMatch(bl -> bl.isActive());
	}

	// Drop elements whose parent is itself in the list.
	public static List<BasinElement4> removeNamedDuplicates(List<BasinElement4> list)
	{
		// All names are gathered first, so each parent check scans strings rather than walking
		// elements.
		List<String> names = new ArrayList<>(list.size());
		for (BasinElement4 be : list)
			names.add(be.getName());

		List<BasinElement4> result = new Vector<BasinElement4>();
		for (BasinElement4 be : list)
		{
			// Top-level elements are always kept.
			if (be.getDownstreamBasinElement() == null)
			{
				result.add(be);
			}
			else
			{
				// keep only if the parent name is not in the list
				boolean found = false;
				for (String test : names)
				{
					// Parent names are compared with the shared name comparator rather than
					// String.equals, so matching follows that comparator. Given a parent P and its
					// child C in the list, only P is returned.
					if (DataComparators.getNameComparator().equals(test, be.getDownstreamBasinElement().getName()))
					{
						found = true;
						break;
					}
				}
				if (!found)
					result.add(be);
			}
		}

		return (result);
	}

	public static List<BasinElement4> getConnectedElements(List<BasinElement4> collection, BasinElement4 downstream)
	{
		// Returns the members of collection that downstream connects to. A SOURCE has none, and
		// non-subbasins or subbasins with upstream names use connectsTo directly. Otherwise a
		// subbasin with a parent is resolved through the basin's name index.
		List<BasinElement4> connected = new ArrayList<BasinElement4>();
		if (downstream.getType().equals(ElementType.SOURCE))
			return (connected);

		if (!downstream.getType().equals(ElementType.SUBBASIN))
		{
			for (BasinElement4 test : collection)
			{
				if (downstream.connectsTo(test.getName()))
					connected.add(test);
			}
			return (connected);
		}

		// A subbasin with its own upstream names is handled the same way as any other element.
		if (!downstream.upstreamListAll().isEmpty())
		{
			for (BasinElement4 test : collection)
			{
				if (downstream.connectsTo(test.getName()))
					connected.add(test);
			}
			return (connected);
		}

		// A top-level subbasin with no upstream names has nothing to resolve, so the result is
		// empty.
		if (downstream.getDownstreamBasinElement() == null)
			return (connected);

		// resolve the names indexed under this element
		List<String> names = new ArrayList<String>();

		Basin parent = downstream.getNetwork();
		NameIndex nIndex = parent.getNameIndex();
		try
		{
			// The index is released in the finally block, so it is freed even if lookupNames or
			// flatten throws.
			names.addAll(NameIndex.flatten(nIndex.lookupNames(downstream.getName())));
		}
		finally
		{
			nIndex.release();
		}

		// elements named in the index that do not connect back to this one
		List<BasinElement4> connectedSubs = new ArrayList<BasinElement4>();
		for (String name : names)
		{
			// Names that no longer resolve to an element are skipped, as are elements that connect
			// back to downstream.
			BasinElement4 test = parent.getElement(name);
			if (test != null)
			{
				if (!test.connectsTo(downstream.getName()))
					connectedSubs.add(test);
			}
		}
		// and the elements of the collection those connect to
		for (BasinElement4 sub : connectedSubs)
		{
			// A collection member reached through several indexed elements is added once per
			// match, so the result can hold the same element more than once.
			for (BasinElement4 test : collection)
			{
				if (sub.connectsTo(test.getName()))
					connected.add(test);
			}
		}

		return (connected);
	}

	public static List<BasinElement4> expandJunctions(BasinElement4 be)
	{
		// replace junction children by their own expanded children
		List<BasinElement4> old = be.upstreamListAll();
		// Recursion flattens nested junctions to any depth. Children [J1, S], where J1 holds [S2,
		// J2] and J2 holds [S3], give [S2, S3, S]; junctions themselves never appear in the
		// result.
		List<BasinElement4> newer = new ArrayList<>();
		for (BasinElement4 check: old)
		{
			if (check.getType().equals(ElementType.JUNCTION))
				newer.addAll(expandJunctions(check));
			else
				newer.add(check);
		}
		return (newer);
	}
}
