package b.f.b;

/**
 * The app's default provider of SDK settings. WlApplication installs it in AppEnvironment at
 * start; it holds no settings of its own, so the SDK keeps its built-in ones.
 */
public class DefaultProvider {
}
