/*
 * Stand-in for evaluator.ModuleEvaluatorException (library not served): the failure of a module
 * script run by ModuleEvaluator, carrying BeanShell's error as its cause.
 */
package evaluator;

public class ModuleEvaluatorException extends Exception {

    public ModuleEvaluatorException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
