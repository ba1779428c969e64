function twice(x) { return add(x, x); }
function greet(name) { console.log('hello ' + name); return DataManager.getCurrentUser(); }
function remember(key, value) { DataManager.setBundleContextData(key, value); return DataManager.getBundleContextData(key); }
function customers() {
  return {all: DataManager.queryBOs({applicationname: 'demo', poolname: 'customers'}),
          count: DataManager.countBOs({applicationname: 'demo', poolname: 'customers'}),
          cy: DataManager.queryBO('customers', 0, 'c3', null, 'demo')};
}
function enqueue(qty) { DataManager.writeQueueEntry('orders', 0, 'p1', 'order', {qty: qty}, 'e1'); }
function shrink(image) { return ImageUtils.resizeImage(image, 2, 1); }
function join(a, b) { return ImageUtils.mergeImages(b ? [a, b] : [a]); }
