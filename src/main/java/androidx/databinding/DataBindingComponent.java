package androidx.databinding;

/**
 * Written by the data-binding compiler in a normal build: it would list a getter for each binding-adapter class
 * with instance methods. The app's adapters are all static, so it is empty.
 */
public interface DataBindingComponent {
}
