/*
 * Wraps every result of the REST services in one envelope: a success flag, the result list, an
 * optional message and an optional error. The list constructor leaves success true and error null.
 * The exception constructor sets success false, wraps the exception in a ResponseError and keeps
 * the empty default list, so a client tells outcomes apart by success and error rather than by an
 * empty list.
 */
package techne.rest.response;

import java.util.Collections;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

import techne.cronos.Rotina;
import techne.rest.model.db.Column;
import techne.rest.model.db.ConnectionInformation;
import techne.rest.model.db.ForeignKey;
import techne.rest.model.db.Function;
import techne.rest.model.db.PrimaryKey;
import techne.rest.model.db.Procedure;
import techne.rest.model.db.ProcedureColumn;
import techne.rest.model.db.Schema;
import techne.rest.model.db.Table;
import techne.rest.model.db.cronos.Application;
import techne.rest.model.db.cronos.Block;
import techne.rest.model.db.cronos.Menu;
import techne.rest.model.db.cronos.Module;
import techne.rest.model.db.cronos.Transaction;
import techne.rest.model.profile.CPU;
import techne.rest.model.profile.Memory;
import techne.rest.model.reflection.Annotation;
import techne.rest.model.reflection.AnnotationField;
import techne.rest.model.reflection.Field;
import techne.rest.model.reflection.Method;

@XmlRootElement
@XmlAccessorType(XmlAccessType.FIELD)
@XmlSeeAlso({ Application.class, Module.class, Transaction.class, Block.class,
    Menu.class, Column.class, ConnectionInformation.class, ForeignKey.class,
    Function.class, PrimaryKey.class, Procedure.class, ProcedureColumn.class,
    Rotina.class, Schema.class, Table.class, techne.rest.model.reflection.Package.class,
    techne.rest.model.reflection.Class.class,
    Field.class, Method.class, Annotation.class, AnnotationField.class, 
    Memory.class, CPU.class, techne.rest.model.profile.Thread.class })
public class ResponseList {
    @XmlAttribute
    private boolean success = true;
    @XmlAnyElement(lax = true)   
    private List<?> list = Collections.emptyList();
    @XmlAttribute
    private String message;
    @XmlElement
    private ResponseError error;
    
    public ResponseList() {
    }

    public ResponseList(List<?> list) {
        this.list = list;
    }

    public ResponseList(Exception e) {
        this.success = false;
        this.error = new ResponseError(e);
    }
    
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
    
    public List<?> getList() {
        return list;
    }

    public void setList(List<?> list) {
        this.list = list;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ResponseError getError() {
        return error;
    }

    public void setError(ResponseError error) {
        this.error = error;
    }
}
