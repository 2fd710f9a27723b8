// Stand-in for the Mapbox Android SDK (a map renderer, not rebuilt): layer filters, kept as
// expressions such as [">=", "point_count", 2].
package com.mapbox.mapboxsdk.style.layers;

import java.util.Arrays;
import java.util.List;

public class Filter {

    public static class Statement {
        public final List<Object> expression;

        Statement(Object... expression) {
            this.expression = Arrays.asList(expression);
        }
    }

    public static Statement gte(String key, Number value) {
        return new Statement(">=", key, value);
    }

    public static Statement lt(String key, Number value) {
        return new Statement("<", key, value);
    }

    public static Statement all(Statement... statements) {
        Object[] expression = new Object[statements.length + 1];
        expression[0] = "all";
        for (int i = 0; i < statements.length; i++) {
            expression[i + 1] = statements[i].expression;
        }
        return new Statement(expression);
    }
}
