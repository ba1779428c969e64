function twice(x) { return add(x, x); }
function greet(name) { console.log('hello ' + name); return DataManager.getCurrentUser(); }
function remember(key, value) { DataManager.setGlobalContextData(key, value); return DataManager.getGlobalContextData(key); }
function customers() { return DataManager.queryBOs({applicationname: 'demo', poolname: 'customers'}); }
function enqueue() { DataManager.writeQueueEntry('orders', 0, 'o9', 'p', {qty: 3}, 'e9'); }
function shrink(image) { return ImageUtils.resizeImage(image, 2, 1); }
function join(a, b) { return ImageUtils.mergeImages([a, b]); }
