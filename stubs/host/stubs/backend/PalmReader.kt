// Part of the backend stand-in (BackendServer.kt): a plain stand-in for the palm-reading AI. It
// finds the hand in the uploaded 512 x 512 photo (every pixel darker than the white padding),
// cuts it into finger, mount and line regions by the hand's bounds, outlines each region, and
// picks the palm type by the hand's proportions. Labels and texts come from reading.json.
package stubs.backend

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import java.awt.Rectangle
import java.io.File
import javax.imageio.ImageIO

internal class PalmReader(private val texts: JsonObject) {
    private lateinit var hand: Array<BooleanArray>

    fun read(photo: File, path: String): JsonObject {
        val image = ImageIO.read(photo)
        hand = Array(SIZE) { y ->
            BooleanArray(SIZE) { x ->
                val rgb = image.getRGB(x * image.width / SIZE, y * image.height / SIZE)
                (rgb shr 16 and 255) + (rgb shr 8 and 255) + (rgb and 255) < 3 * 235
            }
        }
        val all = Rectangle(0, 0, SIZE, SIZE)
        val b = bounds(all) ?: all
        // Four fingers side by side across the top 40 %; below them the palm, as wide as the
        // hand's lowest 30 %; the thumb sticks out beside the palm, on the side where the hand
        // reaches further. The thumb comes first.
        val band = bounds(Rectangle(b.x, b.y, b.width, b.height * 2 / 5)) ?: b
        val base = bounds(Rectangle(b.x, b.y + b.height * 7 / 10, b.width, b.height * 3 / 10)) ?: b
        val palm = Rectangle(base.x, band.y + band.height, base.width, b.y + b.height - band.y - band.height)
        val strips = (0 until 4).map { Rectangle(band.x + it * band.width / 4, band.y, band.width / 4, band.height) }
        val left = Rectangle(b.x, palm.y, palm.x - b.x, palm.height)
        val right = Rectangle(palm.x + palm.width, palm.y, b.x + b.width - palm.x - palm.width, palm.height)
        val thumbLeft = left.width >= right.width
        val fingers = if (thumbLeft) listOf(left) + strips else listOf(right) + strips.reversed()
        // Places in the palm, as fractions of its size measured from the thumb's side.
        fun at(x: Double, y: Double) = listOf(
            palm.x + ((if (thumbLeft) x else 1 - x) * palm.width).toInt(), palm.y + (y * palm.height).toInt()
        )
        fun region(x0: Double, y0: Double, x1: Double, y1: Double): Rectangle {
            val (ax, ay) = at(x0, y0)
            val (bx, by) = at(x1, y1)
            return Rectangle(minOf(ax, bx), ay, Math.abs(bx - ax), by - ay)
        }
        val mounts = (0 until 4).map { region(it / 4.0, 0.0, (it + 1) / 4.0, 0.35) } +
            (0 until 3).map { region(it / 3.0, 0.35, (it + 1) / 3.0, 1.0) }
        // Life, heart, head and fate lines, as the scan screen pairs them with the text groups.
        val lines = listOf(
            listOf(0.25 to 0.1, 0.12 to 0.35, 0.1 to 0.65, 0.2 to 0.95),
            listOf(0.95 to 0.15, 0.7 to 0.1, 0.45 to 0.12, 0.2 to 0.1),
            listOf(0.1 to 0.27, 0.4 to 0.33, 0.65 to 0.38, 0.85 to 0.42),
            listOf(0.5 to 0.95, 0.52 to 0.7, 0.5 to 0.4, 0.48 to 0.15)
        ).map { line -> line.map { (x, y) -> at(x, y) } }

        val matrix = JsonObject()
        matrix.add("palm_contour", json(listOf(outline(all))))
        matrix.add("palm_finger_contours", json(fingers.map { listOf(outline(it)) }))
        matrix.add("palm_mount_contours", json(mounts.map { listOf(outline(it)) }))
        // A line is drawn as a closed contour, so it goes out along its points and back.
        matrix.add("palm_line_contours", json(lines.map { listOf(it + it.reversed()) }))
        matrix.add("palm_finger_centers", json(fingers.map { center(it) }))
        matrix.add("palm_mount_centers", json(mounts.map { center(it) }))
        matrix.add("palm_line_centers", json(lines.map { it[it.size / 2] }))

        val ratio = palm.width.toDouble() / palm.height
        val type = when {
            ratio >= 0.85 -> "earth"
            ratio >= 0.7 -> "air"
            ratio >= 0.55 -> "fire"
            else -> "water"
        }
        val palmType = texts.getAsJsonObject("palm_types").getAsJsonObject(type)
        val fingersJson = JsonObject()
        fingersJson.addProperty("palm_type", type)
        fingersJson.add("palm_type_text", text(palmType.get("name").asString))
        fingersJson.add("palm_predict", texts(palmType.getAsJsonArray("predict")))
        fingersJson.add("finger_predict", groups("finger_predict"))

        val reading = JsonObject()
        reading.add("predict_urls", JsonArray())
        reading.addProperty("path", path)
        reading.add("palm_fingers", fingersJson)
        reading.add("palm_lines", groups("palm_lines"))
        reading.add("palm_mounts_lines", groups("mount_lines"))
        reading.add("palm_fingers_label", label("fingers_label"))
        reading.add("mounts_label", label("mounts_label"))
        reading.add("lines_label", label("lines_label"))
        reading.add("physic_matrix", matrix)
        return reading
    }

    /** The smallest rectangle that holds the hand's pixels inside r, or null when none. */
    private fun bounds(r: Rectangle): Rectangle? {
        val points = pixels(r)
        if (points.isEmpty()) return null
        val xs = points.map { it.first }
        val ys = points.map { it.second }
        return Rectangle(xs.min(), ys.min(), xs.max() - xs.min() + 1, ys.max() - ys.min() + 1)
    }

    private fun pixels(r: Rectangle) = (r.y until minOf(r.y + r.height, SIZE)).flatMap { y ->
        (r.x until minOf(r.x + r.width, SIZE)).filter { hand[y][it] }.map { it to y }
    }

    /** The hand's outline inside r: down its left edge row by row, then up its right edge. */
    private fun outline(r: Rectangle): List<List<Int>> {
        val rows = pixels(r).groupBy { it.second }.toSortedMap()
        val left = rows.map { (y, row) -> listOf(row.minOf { it.first }, y) }
        val right = rows.map { (y, row) -> listOf(row.maxOf { it.first }, y) }.reversed()
        return if (left.isEmpty()) listOf(listOf(r.x, r.y), listOf(r.x + r.width, r.y + r.height)) else left + right
    }

    /** The centre of the hand's pixels inside r, or of r when it holds none. */
    private fun center(r: Rectangle): List<Int> {
        val points = pixels(r)
        if (points.isEmpty()) return listOf(r.x + r.width / 2, r.y + r.height / 2)
        return listOf(points.sumOf { it.first } / points.size, points.sumOf { it.second } / points.size)
    }

    private fun json(value: Any): JsonElement = com.google.gson.Gson().toJsonTree(value)

    private fun text(txt: String): JsonObject {
        val item = JsonObject()
        item.addProperty("key_name", txt.lowercase().replace(' ', '_'))
        item.addProperty("txt", txt)
        item.addProperty("is_translated", false)
        return item
    }

    private fun texts(array: JsonArray) = JsonArray().apply { array.forEach { add(text(it.asString)) } }

    private fun groups(name: String) = JsonArray().apply { texts.getAsJsonArray(name).forEach { add(texts(it.asJsonArray)) } }

    private fun label(name: String) = JsonObject().apply {
        addProperty("key_name", name)
        add("txt", texts.getAsJsonArray(name))
        addProperty("is_translated", false)
    }

    companion object {
        const val SIZE = 512
    }
}
