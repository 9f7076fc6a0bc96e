/*
 * Palm test data as it arrives: a PalmTestItem holds OptionGroup questions, and each question
 * holds OptionItem answers. Every field is nullable, so readers must handle gaps.
 */
package unnamed

/**
 * One question group of the palm test, as the backend sends it. image holds one drawable name or
 * two joined by "|".
 */
class PalmTestItem(
    val title: String?,
    val description: String?,
    val image: String?,
    val options: List<OptionGroup>?
)

/**
 * PalmGroup is another name for the same class, so values of the two types are interchangeable.
 */
typealias PalmGroup = PalmTestItem

/**
 * One question: key is "one", "img_check" or "multi"; value names its drawable(s).
 */
class OptionGroup(
    val title: String?,
    val value: String?,
    val key: String?,
    val options: List<OptionItem>?
)

/**
 * One answer: its display label, the value it stands for, and an image name.
 */
class OptionItem(val label: String?, val value: String?, val image: String?)
