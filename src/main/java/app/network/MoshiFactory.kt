package app.network

import com.squareup.moshi.kotlin.reflect.KotlinJsonAdapterFactory
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayActionJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayDialogTypeJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayPageJsonAdapter
import com.dorravio.android.request.login.enterprise.json_adapter.BsSideBarDisplayStatusJsonAdapter
import com.squareup.moshi.Moshi
import retrofit2.converter.moshi.MoshiConverterFactory

private val moshiConverterLazy = lazy {
    // Adapters added with add() take precedence over Moshi's built-in ones. KotlinJsonAdapterFactory
    // goes in with addLast, so it is consulted only after every other adapter.
    val moshi: Moshi = Moshi.Builder()
        .add(BsSideBarDisplayStatusJsonAdapter())
        .add(BsSideBarDisplayPageJsonAdapter())
        .add(BsSideBarDisplayActionJsonAdapter())
        .add(BsSideBarDisplayDialogTypeJsonAdapter())
        .addLast(KotlinJsonAdapterFactory())
        .build()
    // Lenient parsing accepts relaxed JSON, such as unquoted names or single-quoted strings,
    // instead of failing.
    MoshiConverterFactory.create(moshi).asLenient()
}

val RetrofitProvider.moshiConverterFactory: MoshiConverterFactory
    get() = moshiConverterLazy.value
