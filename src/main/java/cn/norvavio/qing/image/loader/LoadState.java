package cn.norvavio.qing.image.loader;

/**
 * Selects which resource ids ImageRequest2 shows. Every request starts as Loading.
 */
enum LoadState {
    Loading, //Download in progress
    LoadSuccess, //Download completed
    LoadFail, //Download failed
}
