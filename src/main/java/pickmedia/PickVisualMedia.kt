package pickmedia

import androidx.activity.result.PickVisualMediaRequest as PickVisualRequest
import androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia

/**
 * Builds a picker request with named, optional arguments. It defaults to images and videos, the
 * platform maximum item count, unordered selection and the albums tab.
 */
fun PickVisualMediaRequest(
    mediaType: PickVisualMedia.VisualMediaType = PickVisualMedia.ImageAndVideo,
    maxItems: Int = PickVisualMedia.getMaxItems(),
    isOrderedSelection: Boolean = false,
    defaultTab: PickVisualMedia.DefaultTab = PickVisualMedia.DefaultTab.AlbumsTab
): PickVisualRequest {
    return PickVisualRequest.Builder()
        .setMediaType(mediaType)
        .setMaxItems(maxItems)
        .setOrderedSelection(isOrderedSelection)
        .setDefaultTab(defaultTab)
        .build()
}
