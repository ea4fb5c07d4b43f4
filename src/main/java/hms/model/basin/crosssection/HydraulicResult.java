package hms.model.basin.crosssection;

/**
 * The hydraulic values of a cross section at one depth, filled in by the section's computation:
 * the depth, top width, wetted perimeter, flow area and conveyance (the flow is the conveyance
 * times the square root of the energy slope).
 */
class HydraulicResult
{
	double depth;
	double topWidth;
	double wettedPerimeter;
	double area;
	double conveyance;
}
