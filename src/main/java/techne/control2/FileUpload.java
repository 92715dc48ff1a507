/*
 * Keeps an inner techne.control.FileUpload under the same name as this field, passing on every
 * name change. Before the inner control builds a description or client references, its property
 * list is refilled with this field's current properties, so settings changed on the field after
 * construction still reach it.
 */
package techne.control2;

import techne.control.description.ControlDescription;
import techne.control.description.Controller;
import techne.control.description.Descriptor;
import techne.control.description.IHasController;
import techne.control.description.IHasDescription;
import techne.control.impl.IClientReferenceable;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;
import techne.layout.ComponenteTree;
import techne.wrapper.IClientReference;

/**
 * Field that delegates its description and client references to a wrapped
 * techne.control.FileUpload; its controllers are its own, the field being the component of the page tree.
 */
public class FileUpload extends ViewField implements IValueControl, IClientReferenceable, IHasDescription, IHasController {
    
    /**
     * Created in the constructor with the same name, so it is present for the whole life of the
     * field.
     */
    private techne.control.FileUpload fileUpload;
        
    public FileUpload() {
        this(null);
    }
    
    public FileUpload(String nome) {
        super(nome);
        fileUpload = new techne.control.FileUpload(nome);
    }

    @Override
    public String getXType(ComponenteTree componentes) {
        return "fileuploadview";
    }

    @Override
    public ValueControl getValueControl() {
        return super.getValueControl();
    }

    public techne.control.FileUpload getFileUpload() {
        return fileUpload;
    }

    @Override
    public Controller getControllerBefore(Descriptor descriptor) {
        return _getControllerBefore(descriptor);
    }

    @Override
    public Controller getControllerAfter(Descriptor descriptor) {
        return _getControllerAfter(descriptor);
    }

    @Override
    public void setNome(String nome) {
        super.setNome(nome);
        // Keeps the inner control's name equal to the field's, since the inner control builds the
        // description and references for this field.
        fileUpload.setNome(nome);
    }
    
    @Override
    public ControlDescription createDescription(Descriptor descriptor) {
        // Clearing first means the inner list holds exactly this field's current properties on
        // each call and never collects earlier ones twice.
        fileUpload.getPropriedades().clear();
        fileUpload.getPropriedades().addAll(getPropriedades());
        return fileUpload.createDescription(descriptor);
    }

    @Override
    public IClientReference[] getClientReferences(Descriptor descriptor) {
        // Refilled again because client references may be requested without a preceding
        // createDescription call.
        fileUpload.getPropriedades().clear();
        fileUpload.getPropriedades().addAll(getPropriedades());
        
        return fileUpload.getClientReferences(descriptor);
    }

    @Override
    public String getClientRefAttributeName() {
        return fileUpload.getClientRefAttributeName();
    }
}
