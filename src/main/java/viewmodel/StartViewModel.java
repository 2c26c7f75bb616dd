package viewmodel;

import androidx.lifecycle.ViewModel;

/** View model of the dashboard; StartFragment keeps no state in it yet. */
public class StartViewModel extends ViewModel {
}
