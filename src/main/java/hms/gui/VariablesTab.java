/*
 * Listens to model registry changes for as long as the editor lives: it registers in the
 * constructor and close undoes that. Of all the callbacks, only a change of compute specification
 * does anything; the others are empty.
 */
package hms.gui;

import java.awt.Component;
import java.util.Set;

import hms.model.basin.BasinElement;
import hms.model.basin.BasinModel;
import hms.model.data.ModelRegistry;
import hms.model.data.RegistryListener;
import hms.model.element.ComputeResult;
import hms.terrain.TerrainData;

/**
 * Keeps the forecast editor's title in step with its forecast: when the forecast is made the
 * current compute again (as after a rename), the title is built anew. close stops listening.
 */
class VariablesTab implements RegistryListener
{
    private final Component owner;
    private final ForecastEditorDialog editor;

    VariablesTab( Component owner, ForecastEditorDialog editor )
    {
	this.owner = owner;
	this.editor = editor;
	ModelRegistry.addListener( this );
    }

    @Override
    public void onComputeSpecificationChanged( ComputeResult compute, Class<?> from )
    {
	// This is an identity test: only the compute that is this editor's own project counts. A null
	// compute, another compute, or an owner that is no longer displayable leaves the title as it
	// is.
	if ( compute != null && compute == editor.project && owner.isDisplayable() )
	    editor.updateTitle();
    }

    @Override
    public void onDataSourceChanged( TerrainData dataSource, Class<?> from )
    {
    }

    @Override
    public void onSelectionChanged( Object selection, Class<?> from )
    {
    }

    @Override
    public void onBasinChanged( BasinModel basin, Class<?> from )
    {
    }

    @Override
    public void onMeteorologyChanged( Object meteorology )
    {
    }

    @Override
    public void onBasinIdChanged( String basinId, Class<?> from )
    {
    }

    @Override
    public void onMetNameChanged( String metName, Class<?> from )
    {
    }

    @Override
    public void onSelectedItemsChanged( Set<BasinElement> items, Class<?> from )
    {
    }

    void close()
    {
	// This undoes the constructor's registration, so later changes no longer reach this editor.
	ModelRegistry.removeListener( this );
    }
}
