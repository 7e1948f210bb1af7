/*
 * Stand-in for skin-support's SkinCompatSupportable (skin.support.widget), a library no registry
 * here serves. Anything that repaints itself when the skin changes implements it.
 */
package skin.support.widget;

public interface SkinCompatSupportable {
    void applySkin();
}
