/*
 * Unchecked exceptions that carry an HTTP status code together with a message, with one nested
 * subclass for each of the statuses 400, 403, 404, 405 and 500. Each subclass fixes its code
 * through its own constant. All of them except MethodNotAllowed also offer a no-argument
 * constructor that uses the default text in MESSAGE_DEF. getError returns the code.
 */
package techne.control.description;

public abstract class SendErrorException extends RuntimeException {
  private int error;
  /**
   * The message is stored here rather than passed to the RuntimeException constructor. For that
   * reason getMessage is overridden to return it, and getLocalizedMessage and toString, which read
   * it through getMessage, also show it.
   */
  private String message;
  private static final long serialVersionUID = 4513468482636777020L;

  public SendErrorException(int error, String message) {
    this.error=error;
    this.message=message;
  }

  public int getError() {
    return error;
  }

  @Override
  public String getMessage() {
    return message;
  }
  public static class Forbidden extends SendErrorException {
    public static final int SC_FORBIDDEN = 403;
    public static final String MESSAGE_DEF = "Usuário não autorizado";

    private static final long serialVersionUID = -2492944439116570108L;

    public Forbidden() {
      super(SC_FORBIDDEN,MESSAGE_DEF);
    }

    public Forbidden(String message) {
      super(SC_FORBIDDEN,message);
    }

  }

  public static class NotFound extends SendErrorException {
    public static final int SC_NOT_FOUND = 404;
    public static final String MESSAGE_DEF = "URL não encontrada";

    private static final long serialVersionUID = -831471442603210397L;

    public NotFound() {
      super(SC_NOT_FOUND,MESSAGE_DEF);
    }

    public NotFound(String message) {
      super(SC_NOT_FOUND,message);
    }

  }

  public static class BadRequest extends SendErrorException {
    public static final int SC_BAD_REQUEST = 400;
    public static final String MESSAGE_DEF = "Request malformado";

    private static final long serialVersionUID = -1969532698540045745L;

    public BadRequest() {
      super(SC_BAD_REQUEST,MESSAGE_DEF);
    }

    public BadRequest(String message) {
      super(SC_BAD_REQUEST,message);
    }

  }

  public static class InternalServerError extends SendErrorException {
    public static final int SC_INTERNAL_SERVER_ERROR = 500;
    public static final String MESSAGE_DEF = "Erro interno";

    private static final long serialVersionUID = -6455084488599023272L;

    public InternalServerError() {
      super(SC_INTERNAL_SERVER_ERROR,MESSAGE_DEF);
    }

    public InternalServerError(String message) {
      super(SC_INTERNAL_SERVER_ERROR,message);
    }

  }


  /**
   * Has no default message, so a message must always be supplied.
   */
  public static class MethodNotAllowed extends SendErrorException {
    public static final int SC_METHOD_NOT_ALLOWED = 405;

    private static final long serialVersionUID = -8019434578290648876L;

    public MethodNotAllowed(String message) {
      super(SC_METHOD_NOT_ALLOWED,message);
    }
  }
  }
