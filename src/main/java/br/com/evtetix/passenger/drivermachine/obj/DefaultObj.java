/*
 * Holds a serializable result with a success flag and two kinds of error arrays, and turns them
 * into one readable message. getErrorMessage prefers the plain string errors and looks at the
 * validation errors only when that array is null or empty. It returns null when neither array has
 * entries.
 */
package br.com.evtetix.passenger.drivermachine.obj;

import br.com.evtetix.passenger.drivermachine.obj.json.ValidationErrors;
import br.com.evtetix.passenger.drivermachine.util.Util;

import java.io.Serializable;

public class DefaultObj implements Serializable {
    private static final long serialVersionUID = 3951621082754628110L;

    private boolean success;
    private String[] errors;
    private ValidationErrors[] validationErrors;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String[] getErros() {
        return errors;
    }

    public void setErros(String[] errors) {
        this.errors = errors;
    }

    public ValidationErrors[] getValidationErrors() {
        return validationErrors;
    }

    public void setValidationErrors(ValidationErrors[] validationErrors) {
        this.validationErrors = validationErrors;
    }

    /**
     * The entries are joined with "\n", so errors {"a","b"} give "a\nb". No separator is added
     * while the text built so far counts as empty by Util.ehVazio. Validation errors are joined
     * through string concatenation, which uses each element's toString.
     */
    public String getErrorMessage() {
        if (this.errors != null && this.errors.length > 0) {
            String errorString = "";
            for (int i = 0; i < errors.length; i++) {
                errorString += (Util.ehVazio(errorString) ? "" : "\n") + errors[i];
            }
            return errorString;
        } else if(this.validationErrors != null && this.validationErrors.length > 0) {
            String errorString = "";
            for (int i = 0; i < this.validationErrors.length; i++) {
                errorString += (Util.ehVazio(errorString) ? "" : "\n") + this.validationErrors[i];
            }
            return errorString;
        }
        return null;
    }
}
