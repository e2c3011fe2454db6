/*
 * Stand-in for evaluator.ModuleEvaluator (library not served). Written from the app's callers
 * (ModuleLinkProvider): binds values, runs a module script and reads its variables back, all handed
 * on to BeanShell (bsh.Interpreter). Script errors come out as ModuleEvaluatorException.
 */
package evaluator;

import bsh.EvalError;
import bsh.Interpreter;

public class ModuleEvaluator {

    private final Interpreter interpreter = new Interpreter();

    public void put(String name, Object value) throws ModuleEvaluatorException {
        try {
            interpreter.set(name, value);
        } catch (EvalError e) {
            throw new ModuleEvaluatorException(e);
        }
    }

    public Object load(String code) throws ModuleEvaluatorException {
        try {
            return interpreter.eval(code);
        } catch (EvalError e) {
            throw new ModuleEvaluatorException(e);
        }
    }

    public Object get(String name) throws ModuleEvaluatorException {
        try {
            return interpreter.get(name);
        } catch (EvalError e) {
            throw new ModuleEvaluatorException(e);
        }
    }
}
