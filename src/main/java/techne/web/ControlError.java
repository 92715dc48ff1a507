/*
 * Plain data holder for one control error: application, transaction and control names, error
 * message and a stack-trace text, each behind an unchecked getter and setter.
 */
package techne.web;

public class ControlError {
   private String aplicacao;
   private String transacao;
   private String controle;
   private String erro;
   /**
    * ControlErrors.findAll sets the other four fields and leaves this one null.
    */
   private String stackTrace;

   public String getAplicacao() {
      return aplicacao;
   }
   public void setAplicacao(String aplicacao) {
      this.aplicacao=aplicacao;
   }
   public String getTransacao() {
      return transacao;
   }
   public void setTransacao(String transacao) {
      this.transacao=transacao;
   }
   public String getControle() {
      return controle;
   }
   public void setControle(String controle) {
      this.controle=controle;
   }
   public String getErro() {
      return erro;
   }
   public void setErro(String erro) {
      this.erro=erro;
   }
   public String getStackTrace() {
      return stackTrace;
   }
   public void setStackTrace(String stackTrace) {
      this.stackTrace=stackTrace;
   }
}
