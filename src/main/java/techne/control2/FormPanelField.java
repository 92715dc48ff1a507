/*
 * Base for form fields. Each field gets a ValueControl bound to itself when it is constructed, and
 * resolves its caption from the caption property.
 */
package techne.control2;

import techne.control.base.Controle;
import techne.control.description.Descriptor;
import techne.control.impl.IValueControl;
import techne.control.impl.ValueControl;

public abstract class FormPanelField extends Controle implements
        IValueControl {
    /**
     * Set through setXType; left protected so that subclasses can read it.
     */
    protected String xtype;
    private ValueControl valueControl;
    
    public FormPanelField(String nome) {
        super(nome);
        valueControl = new ValueControl(this);
    }
    
    @Override
    public String getCaption(Descriptor descriptor) {
        // An absent caption gives an empty string, "?" gives the component name, and any other
        // text is used as is; for example caption "?" on field "cpf" shows "cpf".
        String caption = getPropriedade("caption");
        if (caption == null) {
            return "";
        } else if (!caption.equals("?")) {
            return caption;
        } else {
            return getNome();
        }
    }

    public void setXType(String xtype) {
        this.xtype = xtype;
    }
    
    @Override
    public ValueControl getValueControl() {
        return valueControl;
    }
}
