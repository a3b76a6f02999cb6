// Stand-in for Minecraft's MutableComponent: a translation key, its arguments and a style.
package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.function.UnaryOperator;

public class MutableComponent implements Component {
    private final String key;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() { return style; }
    public Object[] getArgs() { return args; }

    /**
     * Returns the key plus the argument list, not the translated text as the game does.
     */
    @Override public String getString() {
        return key + (args.length == 0 ? "" : Arrays.stream(args)
                .map(arg -> arg instanceof Component text ? text.getString() : String.valueOf(arg)).toList());
    }
}
