/*
 * Concrete ObservableChart whose observers are plain ObservableChart.ChartObserver instances, with
 * nothing added.
 */
package chart.core.state

class ChartView : ObservableChart<ObservableChart.ChartObserver>()
